/*
 * Lists the XML and JSON transport formats; toString gives the lowercase label, such as "json".
 */
package com.bellazo.api.service.transport;

public enum TransportType {
    XML("xml"),
    JSON("json");

    private final String type;

    private TransportType( String type) {
        this.type = type;
    }

    public String toString() {
        return this.type;
    }

}
