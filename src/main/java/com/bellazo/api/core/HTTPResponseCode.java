/*
 * Names HTTP status codes; SUCCESS, for 200, is the only constant.
 */
package com.bellazo.api.core;

public enum HTTPResponseCode {
    SUCCESS(200);

    private final int code;

    private HTTPResponseCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
