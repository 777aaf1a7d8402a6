package com.bellazo.api.service;

import com.bellazo.api.core.HTTPResponseCode;
import com.bellazo.api.service.exception.APIException;
import com.bellazo.api.service.exception.SerializationException;
import com.bellazo.api.service.model.Album;
import com.bellazo.api.service.model.Media;
import com.bellazo.api.service.model.User;

import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * implementation of the strategy to handle moving a media object into another album of the user
 * and/or renaming it via the 'name' parameter
 * 
 * 
 */
public class MoveMediaStrategy extends Strategy implements Serializable {

    private User  user  = null;
    private Media media = null;
    private String newName = null;
    private Album destinationAlbum = null;
     
    public MoveMediaStrategy(User user, Media media) {
        this.user = user;
        this.media = media;
    }
    
    /**
     * @return new media name without extension
     */
    public String getNewName() {
        // Fills newName from the current media name. After this call newName is never null, which
        // changes hashCode, cacheCode and the check in executeInternal.
        if(newName == null) {
            newName = stripExtension(media.getName());
        }
        return newName;
    }

    /**
     * Set new name. Extension is removed if appropriate
     *      
     * @param newName media name for new media
     */
    public void setNewName(String newName) {
        // Stripping happens on set too, so "beach.png" is stored and sent as "beach".
        this.newName = stripExtension(newName);
    }

    protected String stripExtension(String name) {
        int period = name.lastIndexOf('.');
        // Requiring period > 0 keeps a name whose only dot is the first character, so ".jpg" stays
        // ".jpg". "a.b.jpg" gives "a.b", a name without a dot is unchanged, and null throws
        // NullPointerException.
        if(period > 0) {
            return name.substring(0, period);
        }
        return name;
    }

    /**
     * @return A destination album for a new media
     */
    public Album getDestinationAlbum() {
        return destinationAlbum;
    }

    /**
     * Set destination album a for new media
     *      
     * @param destinationAlbum album the media is moved into
     */
    public void setDestinationAlbum(Album destinationAlbum) {
        this.destinationAlbum = destinationAlbum;
    }

    /**
     * Get path of a destination album. For all media inside User's albums album must point to absolute path   
     * @return the user name followed by the album path, or null if no destination album is set
     */
    protected String getDestinationPath() {
        if(destinationAlbum == null) {
            return null;
        }
        String location = destinationAlbum.getPath();
        // The root album maps to the bare username. "/trips" gives "user1/trips".
        if("/".equals(location)) {
            location = "";
        }
        return user.getUsername() + location;
    }

    public Media getMedia() {
        return media;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(13, 139).append(user).append(media).
            append(destinationAlbum).append(newName).toHashCode();
    }

    /**
     * {@inheritDoc Strategy#cacheCode()}
     */
    @Override 
    public String cacheCode() {
        StandardToStringStyle stringStyle = new StandardToStringStyle();
        stringStyle.setUseIdentityHashCode(false);
        // newName may still be null here if neither setNewName nor getNewName has run. The
        // destination path is appended only when an album is set.
        ToStringBuilder builder = new ToStringBuilder(this, stringStyle).append(user.getUsername()).append(media.getUrl()).append(newName);
        if(destinationAlbum != null) {
            builder.append(destinationAlbum.getPath());
        } 
        return md5(builder.toString());
    }

    /* (non-Javadoc)
     * @see com.bellazo.api.service.Strategy#deserializeJSON()
     */
    @Override
    public void deserializeJSON() throws SerializationException, APIException {
        try {
            if (response.getResponseCode() != HTTPResponseCode.SUCCESS.getCode()) {
                JSONObject json = new JSONObject(response.getResponseString());

                int responseCode = json.getInt("code");
                String message = json.getString("message");

                throw new APIException(message, response.getResponseCode(), responseCode);
            } 

            // On success the media passed to the constructor is updated in place, new URL
            // included, so the caller's reference reflects the move.
            JSONObject json = new JSONObject(response.getResponseString());
            JSONObject content = json.getJSONObject("content");
            JSONObject mediaResp = content.getJSONObject("media");
            JSONObject attribs = mediaResp.getJSONObject("_attribs");

            media.setBrowseUrl(mediaResp.getString("browseurl"));
            media.setUrl(mediaResp.getString("url"));
            media.setThumbUrl(mediaResp.getString("thumb"));
            media.setTitle(mediaResp.getString("title"));
            media.setDescription(mediaResp.getString("description"));
            // Date(long) reads the value as milliseconds since the epoch.
            media.setUploadDate(new Date(attribs.getLong("uploaddate")));
            media.setName(attribs.getString("name"));
            // Any nonzero value counts as public.
            media.setPublic(attribs.getInt("public") != 0);

            // if we run into errors then rethrow
        } catch (JSONException e) {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see com.bellazo.api.service.Strategy#deserializeXML()
     */
    @Override
    public void deserializeXML() throws SerializationException, APIException {
    }

    /* (non-Javadoc)
	 * @see com.bellazo.api.service.Strategy#executeInternal()
	 */
    @Override
    protected void executeInternal() throws OAuthMessageSignerException, OAuthExpectationFailedException, IOException, Exception {
    	 Map<String, String> params = new HashMap<String, String>();
         
         // This check must come before getNewName, which fills newName and would make the check
         // always pass.
         if(newName == null && destinationAlbum == null) {
             throw new IllegalStateException("New name or new destination album must be set");
         }
         // A name is always sent, defaulting to the current name without extension. "album" is
         // added only when a destination is set.
         params.put("name", getNewName());
         if(destinationAlbum != null) {
        	 params.put("album", getDestinationPath());
         }
         
         // set the request path
         api.setSubdomain(user.getSubdomain());
         String mediaUrl = URLEncoder.encode(media.getUrl(), "UTF-8");
         api.setRequestPath("/media/" + mediaUrl);
         api.setMethod("put");
         api.setOauthToken(user.getOauthToken());
         api.setOauthTokenSecret(user.getOauthTokenSecret());
         
         api.setParameters(params);
         
         response = api.execute();
    }
   
}
