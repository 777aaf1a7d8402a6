/*
 * Declares one no-argument fromJSON method that returns a JSONSerializable.
 */
package com.bellazo.api.service.transport;

public interface JSONSerializable {

    public JSONSerializable fromJSON();

}
