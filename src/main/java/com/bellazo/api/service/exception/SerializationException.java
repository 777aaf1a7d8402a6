package com.bellazo.api.service.exception;

/**
 * A reply that could not be read.
 */
public class SerializationException extends APIException {

    /**
     * Has no status or API code; both read 0.
     */
    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }

}
