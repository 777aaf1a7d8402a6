/*
 * Holds the data of one uploaded image or video and derives URL variants from it. Getters and
 * setters store url, thumbUrl and the other attributes. The mobile getters pass url or thumbUrl
 * through a host-rewriting regex, then optionally append query parameters. The path helpers parse
 * url with java.net.URL and slice its path, so url must hold an absolute URL before they are
 * called.
 */
package com.bellazo.api.service.model;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Media implements Serializable {
    /**
     * Each constant's toString yields its lowercase label, for example "video".
     */
    public enum Type {
        IMAGE("image"),
        VIDEO("video");

        private String type;

        Type( String type) {
            this.type = type;
        }
        
        public String toString() {
            return this.type;
        }
    }

    /**
     * String fields start empty rather than null, so getters return "" until a setter runs.
     */
    private String url = new String();
    private String thumbUrl = new String();
    private String browseUrl = new String();
    private Type type = Type.IMAGE;
    private String title = new String();
    private String description = new String();
    private String name = new String();
    private Boolean _public = new Boolean(false);
    /**
     * Defaults to the moment the object is constructed.
     */
    private Date uploadDate = new Date();
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	private String username = new String();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getBrowseUrl() {
        return browseUrl;
    }

    public void setBrowseUrl(String browseUrl) {
        this.browseUrl = browseUrl;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean isPublic() {
        return _public;
    }

    public void setPublic(Boolean _public) {
        this._public = _public;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getMobileThumbUrl() {
        return mobilizeUrl(thumbUrl, "mobth");
    }

    /**
     * Same rewrite as the no-argument variant, then extraParams are appended by addExtraParams.
     */
    public String getMobileThumbUrl(String extraParams) {
        String mobileUrl = mobilizeUrl(thumbUrl, "mobth");
        return addExtraParams(mobileUrl, extraParams);
    }

    public String getMobileUrl() {
        return mobilizeUrl(url, "mob");
    }

    public String getMobileUrl(String extraParams) {
        String mobileUrl = mobilizeUrl(url, "mob");
        return addExtraParams(mobileUrl, extraParams);
    }

    public String getEnhancedMobileThumbUrl() {
        return mobilizeUrl(thumbUrl, "emobth");
    }

    public String getEnhancedMobileThumbUrl(String extraParams) {
        String mobileUrl = mobilizeUrl(thumbUrl, "emobth");
        return addExtraParams(mobileUrl, extraParams);

    }

    public String getEnhancedMobileUrl() {
        return mobilizeUrl(url, "emob");
    }

    public String getEnhancedMobileUrl(String extraParams) {
        String mobileUrl = mobilizeUrl(url, "emob");
        return addExtraParams(mobileUrl, extraParams);
    }

    private String mobilizeUrl(String url, String prefix) {
        return url.replaceAll("^http://g?(s|i)([0-9]+|mg)\\.", "http://" + prefix + "$2.");
    }

    /**
     * Drops the last path segment, so "/u/alb/p.jpg" yields "/u/alb".
     */
    public String getAlbumPath() throws MalformedURLException {
        String path = getPath();
        return path.substring(0, path.lastIndexOf('/'));
    }

    /**
     * Prints the path to standard output, then joins the segments between the fourth split element
     * and the file name. For "/a/b/c/d/e/f.jpg", the split gives an empty first element, so
     * subList(4, 6) keeps d and e and returns "/d/e".
     */
    public String getLocation() throws MalformedURLException {
        System.out.println(getPath());
        List<String> path = Arrays.asList(getPath().split("/"));
        StringBuffer albumPath = new StringBuffer("/");
        return albumPath.append(StringUtils.join(path.subList(4, path.size() - 1), '/')).toString();
    }

    /**
     * The empty default url is not absolute, so this throws MalformedURLException until url is
     * set.
     */
    public String getPath() throws MalformedURLException {
        URL url = new URL(getUrl());
        return url.getPath();
    }

    /**
     * Null or empty extraParams leave the URL as is. Otherwise "&" is used when a "?" appears
     * after index 0, else "?". For example, "x?a=1" with "b=2" gives "x?a=1&b=2".
     */
    private String addExtraParams(String url, String extraParams) {
        StringBuffer newUrl = new StringBuffer(url);

        if (extraParams != null && !extraParams.equalsIgnoreCase("")) {
            if (url.indexOf("?") > 0) {
                newUrl.append("&" + extraParams);
            } else {
                newUrl.append("?" + extraParams);
            }
        }

        return newUrl.toString();
    }

}
