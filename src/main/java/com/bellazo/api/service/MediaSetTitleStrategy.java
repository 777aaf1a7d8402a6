/*
 * Changes the displayed title of one media item in a user's album through a signed PUT and reports
 * whether the API accepted it. The Media's url names the target, and its current title is the
 * value sent, so callers change the title on the Media before execution. The User provides the
 * subdomain and the OAuth token and secret. executeInternal stores the reply in the inherited
 * response field for deserializeJSON to inspect. deserializeJSON returns quietly on acceptance and
 * throws otherwise.
 */
package com.bellazo.api.service;

import com.bellazo.api.core.HTTPResponseCode;
import com.bellazo.api.service.exception.APIException;
import com.bellazo.api.service.exception.SerializationException;
import com.bellazo.api.service.model.Media;
import com.bellazo.api.service.model.User;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * implementation of the strategy to handle setting the title of a media object
 * 
 * <p>
 * this is not a generic strategy and so only works with media that appear within the users
 * albums
 * </p>
 * 
 */
public class MediaSetTitleStrategy extends Strategy  {

    /**
     * Required non-null by cacheCode and executeInternal, which call methods on both without
     * checks; the setters may swap them between runs.
     */
    private User  user  = null;
    private Media media = null;

    public MediaSetTitleStrategy(User user, Media media) {
        this.user = user;
        this.media = media;
    }

    @Override
    public int hashCode() {
        // Uses the same seeds and inputs as the description strategy, so the hash rests entirely
        // on the User and Media objects.
        return new HashCodeBuilder(13, 139).append(user).append(media).toHashCode();
    }

    /**
     * {@inheritDoc Strategy#cacheCode()}
     */
    @Override 
    public String cacheCode() {
        StandardToStringStyle stringStyle = new StandardToStringStyle();
        // Removing the identity hash from the ToStringBuilder output lets separate instances with
        // matching username, url and title produce one cache code.
        stringStyle.setUseIdentityHashCode(false);
        return md5(new ToStringBuilder(this, stringStyle).append(user.getUsername()).append(media.getUrl()).append(media.getTitle()).toString());
    }
    
    /* ****************************************************************************************
     * Deserialization methods
     * ****************************************************************************************/

    /**
     * handles deserialization of JSON responses from the API.
     */
    @Override
    public void deserializeJSON() throws SerializationException, APIException {
        try {
            JSONObject json = null;

            // An accepted update needs both the success code and a "status" of "OK", compared
            // ignoring case; otherwise control drops to the error parsing below.
            if (response.getResponseCode() == HTTPResponseCode.SUCCESS.getCode()) {
                json = new JSONObject(response.getResponseString());

                String status = json.getString("status");
                if (status.equalsIgnoreCase("OK")) {
                    return;
                }
            }

            // if here then there was a problem of some sort, so raise
            // the error
            json = new JSONObject(response.getResponseString());

            // Reached for error codes and for success replies whose status is not "OK"; a missing
            // "code" or "message" turns into a SerializationException.
            int responseCode = json.getInt("code");
            String message = json.getString("message");

            throw new APIException(message, response.getResponseCode(), responseCode);
        } catch (JSONException e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    /**
     * XML responses are not handled.
     * 
     */
    @Override
    public void deserializeXML() throws SerializationException, APIException {

    }
    
    /* ****************************************************************************************
     * Execution
     * ****************************************************************************************/

    /**
     * does the actual execution of the service call.
     */
    @Override 
    protected
    void executeInternal()
        throws OAuthMessageSignerException, OAuthExpectationFailedException, IOException, Exception {
        Map<String, String> params = new HashMap<String, String>();

        // The title is read at execution time, so a change to the Media's title or a later
        // setMedia affects the next call.
        params.put("title", media.getTitle());

        api.setSubdomain(user.getSubdomain());
        // Form encoding keeps the url as a single segment: a space becomes "+" and "/" becomes
        // "%2F".
        api.setRequestPath("/media/" + URLEncoder.encode(media.getUrl(), "UTF-8") + "/title");
        // Uses "put" here, whereas description updates are sent with "post".
        api.setMethod("put");
        api.setOauthToken(user.getOauthToken());
        api.setOauthTokenSecret(user.getOauthTokenSecret());
        api.setParameters(params);
        response = api.execute();
    }

    /* ****************************************************************************************
     * Getters & Setters
     * ****************************************************************************************/
    
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

}
