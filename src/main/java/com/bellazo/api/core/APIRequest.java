/*
 * Sends one OAuth 1.0a signed HTTP call through HttpURLConnection, signs it with signpost, and
 * returns the status code and the whole body. Callers set the fields through the setters and then
 * call execute. execute copies the parameters, adds format from the transport type and
 * form-encodes them. For get they go in the query, where signpost reads them from the URL. For any
 * other method they are written as the body and also handed to signpost, so the signature covers
 * them.
 */
package com.bellazo.api.core;

import com.bellazo.api.service.transport.TransportType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpParameters;

/**
 * One OAuth signed HTTP call to the API: http://&lt;subdomain&gt;&lt;request path&gt;, with the
 * parameters in the query for get and as a form body for put and post.
 */
public class APIRequest {

    /**
     * Host only, with no scheme or trailing slash. requestPath is appended directly, so it must
     * start with "/", e.g. "api.bellazo.com" + "/ping".
     */
    private String        subdomain = "api.bellazo.com";
    private String        requestPath = "/";
    /**
     * Compared to "get" ignoring case, and upper-cased for the connection; any other value sends
     * the parameters as a form body.
     */
    private String        method = "get";
    private String        oauthConsumer = null,
                          oauthConsumerSecret = null,
                          oauthToken = null,
                          oauthTokenSecret = null;
    private TransportType transportType = TransportType.JSON;
    /**
     * In milliseconds; null leaves the connection's own default in place.
     */
    private Integer       connectionTimeout = null,
                          soTimeout = null;
    private Map<String, String> parameters = new HashMap<String, String>();

    /**
     * sends the request, signed with the consumer and, where set, the user's token.
     * 
     * @return the status code and body of the reply
     */
    public APIResponse execute() throws IOException, OAuthException {
        // A copy, so the added format entry never lands in the caller's map; it also overrides any
        // format parameter the caller set.
        Map<String, String> params = new HashMap<String, String>(parameters);
        params.put("format", transportType.toString());

        StringBuilder form = new StringBuilder();
        HttpParameters bodyParameters = new HttpParameters();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // URLEncoder writes a space as "+": {"title": "Sunset & sea"} gives
            // title=Sunset+%26+sea. HashMap iteration leaves the order of the pairs unspecified,
            // which OAuth signing tolerates because it sorts the parameters.
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            // The raw value goes in with true, so signpost percent-encodes it the OAuth way rather
            // than with the form's "+" for spaces.
            bodyParameters.put(param.getKey(), param.getValue(), true);
        }

        boolean inQuery = "get".equalsIgnoreCase(method);
        URL url = new URL("http://" + subdomain + requestPath + (inQuery ? "?" + form : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method.toUpperCase());
        if (connectionTimeout != null) {
            connection.setConnectTimeout(connectionTimeout);
        }
        if (soTimeout != null) {
            connection.setReadTimeout(soTimeout);
        }

        // signpost reads query parameters from the URL but can't read a connection's body, so
        // body parameters are handed to it to be signed too
        OAuthConsumer consumer = new DefaultOAuthConsumer(oauthConsumer, oauthConsumerSecret);
        consumer.setTokenWithSecret(oauthToken, oauthTokenSecret);
        if (!inQuery) {
            consumer.setAdditionalParameters(bodyParameters);
        }
        // Signing sets the Authorization header, so it must happen before getOutputStream opens
        // the connection, after which request headers can no longer be set.
        consumer.sign(connection);

        // the content type is set after signing, which would otherwise try to read the body
        if (!inQuery) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
        }

        int code = connection.getResponseCode();
        // getInputStream throws for a status of 400 or above, so error bodies come from the error
        // stream. That stream may be null when there is no body, which leaves the body empty.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                body.write(buffer, 0, read);
            }
            in.close();
        }
        // Decoded as UTF-8 whatever charset the reply declares.
        return new APIResponse(code, body.toString("UTF-8"));
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setOauthConsumer(String oauthConsumer) {
        this.oauthConsumer = oauthConsumer;
    }

    public void setOauthConsumerSecret(String oauthConsumerSecret) {
        this.oauthConsumerSecret = oauthConsumerSecret;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public TransportType getTransportType() {
        return transportType;
    }

    public void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(Integer soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

}
