/*
 * Declares one no-argument fromXML method that returns an XMLSerializable.
 */
package com.bellazo.api.service.transport;

public interface XMLSerializable {

    public XMLSerializable fromXML();

}
