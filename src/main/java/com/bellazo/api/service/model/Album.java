/*
 * Bean holding one album path such as "/favorites"; it starts as an empty string.
 */
package com.bellazo.api.service.model;

import java.io.Serializable;

public class Album implements Serializable {

    private String path = new String();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
