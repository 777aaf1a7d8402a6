package com.bellazo.api.service.exception;

/**
 * An API call that failed: an error reply, with its HTTP status and the API's own code, or a
 * failure to make the call or read its reply, with its cause.
 */
public class APIException extends Exception {

    /**
     * Both stay 0 from the cause-wrapping constructor, so 0 means no error reply was read.
     */
    private int httpStatus;
    private int apiCode;

    public APIException(String message, int httpStatus, int apiCode) {
        super(message);
        this.httpStatus = httpStatus;
        this.apiCode = apiCode;
    }

    public APIException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public int getApiCode() {
        return apiCode;
    }

}
