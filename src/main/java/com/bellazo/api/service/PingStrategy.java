/*
 * Checks that the API answers and records a key name found in the reply's content object.
 * executeInternal issues a GET to "/ping" on a fixed host and stores the reply in the inherited
 * response field. deserializeJSON must run afterwards to fill pingResponse. Failures come back as
 * LoginException rather than APIException.
 */
package com.bellazo.api.service;

import com.bellazo.api.core.HTTPResponseCode;
import com.bellazo.api.service.exception.LoginException;
import com.bellazo.api.service.exception.SerializationException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class PingStrategy extends Strategy implements Serializable {

    /**
     * Holds a key name from the reply, not its value; it stays null until a successful
     * deserialization finds a key.
     */
    private String pingResponse;

    /**
     * does the actual execution of the service call.
     */
    @Override
    protected void executeInternal() throws Exception {
        Map<String, String> params = new HashMap<String, String>();

        // set the request path
        setSubdomain("api.bellazo.com");
        // The fixed host set just above takes the place of the user subdomain that the media
        // strategies use, and no OAuth token is set on this request.
        api.setRequestPath("/ping");
        api.setMethod("get");

        api.setParameters(params);

        response = api.execute();
    }

    /**
     * handles deserialization of JSON responses from the API.
     * 
     */
    @Override
    public void deserializeJSON() throws SerializationException, LoginException {
        try {
            JSONObject json = null;

            if (response.getResponseCode() != HTTPResponseCode.SUCCESS.getCode()) {
                json = new JSONObject(response.getResponseString());

                int responseCode = json.getInt("code");
                String message = json.getString("message");

                throw new LoginException(message, response.getResponseCode(), responseCode);
            }

            json = new JSONObject(response.getResponseString());
            JSONObject content = json.getJSONObject("content");
            // With an empty content object the loop never runs and pingResponse keeps its previous
            // value.
            @SuppressWarnings("unchecked")
            Iterator<String> iter = content.keys();
            // the ping response is the last key of the content object
            while (iter.hasNext()) {
                pingResponse = iter.next();
            }

        } catch (JSONException e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    /**
     * XML responses are not handled.
     */
    @Override
    public void deserializeXML() {

    }

    /**
     * @return the pingResponse
     */
    public String getPingResponse() {
        return pingResponse;
    }
    
    @Override
    public int hashCode() {
        // Only pingResponse feeds the hash, so the hash is the same for every instance until a
        // reply is parsed.
        return new HashCodeBuilder(63, 31).append(pingResponse).toHashCode();
    }
    
    /**
     * {@inheritDoc Strategy#cacheCode()}
     */
    @Override 
    public String cacheCode() {
        StandardToStringStyle stringStyle = new StandardToStringStyle();
        stringStyle.setUseIdentityHashCode(false);
        // Before deserialization pingResponse is null, which ToStringBuilder renders as "<null>",
        // so every unexecuted ping strategy shares one cache code.
        return md5(new ToStringBuilder(this, stringStyle).append(pingResponse).toString());
    }

}
