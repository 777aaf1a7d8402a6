package com.bellazo.api.service.exception;

/**
 * An error reply to a call that checks the consumer's credentials.
 */
public class LoginException extends APIException {

    /**
     * Kept as its own type, so callers can catch it apart from other API errors.
     */
    public LoginException(String message, int httpStatus, int apiCode) {
        super(message, httpStatus, apiCode);
    }

}
