/*
 * Serializable bean for the user the media calls act for: a username, a host name such as
 * "api123.bellazo.com", and an OAuth token with its secret. Each field starts as an empty string
 * rather than null.
 */
package com.bellazo.api.service.model;

import java.io.Serializable;

public class User implements Serializable {

    private String username = new String();
    private String subdomain = new String();
    private String oauthToken = new String();
    private String oauthTokenSecret = new String();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSubdomain() {
        return subdomain;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

}
