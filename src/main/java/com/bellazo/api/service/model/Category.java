/*
 * Serializable bean for one category: a name, a description, a term, thumbnail and page URLs, and
 * sub-categories of the same type, so categories nest into a tree. Every field starts empty rather
 * than null. The test expects a display name such as "Animals" beside a lowercase term "animals".
 */
package com.bellazo.api.service.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable {

    private String name = new String();
    private String description = new String();
    private String term = new String();
    private String thumbUrl = new String();
    private String url = new String();
    private List<Category> categories = new ArrayList<Category>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Keeps the given list itself, not a copy, and getCategories hands out that same live list.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

}
