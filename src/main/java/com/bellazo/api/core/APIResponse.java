package com.bellazo.api.core;

/**
 * The status code and body of one API call, an error status's body included.
 */
public class APIResponse {

    /**
     * When APIRequest got no body, this is empty rather than null.
     */
    private final int    responseCode;
    private final String responseString;

    public APIResponse(int responseCode, String responseString) {
        this.responseCode = responseCode;
        this.responseString = responseString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseString() {
        return responseString;
    }

}
