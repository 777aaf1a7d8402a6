/*
 * Fetches the listing for one named category and turns the JSON reply into Category objects.
 * executeInternal builds a GET request from categoryName and stores the reply in the inherited
 * response field. deserializeJSON reads that field afterwards, so execution must come first. It
 * either raises an APIException from the error body or hands the "category" node to
 * constructCategoryList, whose result replaces the categories list. cacheCode keys the request by
 * categoryName alone.
 */
package com.bellazo.api.service;

import com.bellazo.api.core.HTTPResponseCode;
import com.bellazo.api.service.exception.APIException;
import com.bellazo.api.service.exception.SerializationException;
import com.bellazo.api.service.model.Category;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindStuffCategoryStrategy extends Strategy implements Serializable {

	/**
	 * Used only to log JSON parse failures just before they are rethrown as
	 * SerializationException.
	 */
	private static final Log logger = LogFactory.getLog(FindStuffCategoryStrategy.class);

	// parameters
    private String categoryName = new String("-");
    
    // response
    private List<Category> categories = new ArrayList<Category>();
 

    /**
     * handles deserialization of JSON responses from the API.
     * 
     */
    @Override
    public void deserializeJSON() throws SerializationException, APIException {
        
        try {
            JSONObject json = null;
            
            // Any non-success status means the body is an error object that must carry an integer
            // "code" and a string "message"; a body that is not such JSON ends up as a
            // SerializationException instead.
            if(response.getResponseCode() != HTTPResponseCode.SUCCESS.getCode()) {
                json = new JSONObject(response.getResponseString());
                
                int responseCode = json.getInt("code");
                String message = json.getString("message");
                
                throw new APIException(message, response.getResponseCode(), responseCode);
            } 
            
            json = new JSONObject(response.getResponseString());
            JSONObject content = json.getJSONObject("content");

            // get throws JSONException when "category" is absent, so a missing node becomes a
            // SerializationException, not an empty list.
            Object categoryNode = content.get("category");
            categories = constructCategoryList(categoryNode);

       // if we run into errors then log and rethrow
        } catch (JSONException e) {
            logger.error(e.getMessage(), e);
            throw new SerializationException(e.getMessage(), e);
        }
        
    }
    
    /**
     * XML responses are not handled.
     */
    @Override
    public void deserializeXML() throws SerializationException, APIException {
        
    }
    
    /*
     * <category> [describes the category node currently being viewed it has the following required attributes] <category_name> name of the category being viewed </category_name> <description> description associate with the category </description> <sub_categories>[contains nested category elements they are a full category like the parent category]</sub_categories> </category>
     */
    private List<Category> constructCategoryList(Object categoryNode) throws JSONException {
        // A node that is neither an array nor an object falls through both branches and yields
        // this empty list.
        ArrayList<Category> categoryList = new ArrayList<Category>();
        if(categoryNode instanceof JSONArray) {
            
           
            JSONArray array = (JSONArray) categoryNode;

            for(int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Category category = new Category();
                category.setDescription(obj.getString("description"));
                category.setName(obj.getString("category_name"));
                category.setThumbUrl(obj.getString("thumb_url"));
                category.setUrl(obj.getString("url"));
                
                // Inside an array search_term is optional and sub_categories are not read, while
                // in the single-object branch getString makes search_term required.
                if(obj.has("search_term")) {
                    category.setTerm(obj.getString("search_term"));
                }
                
                categoryList.add(category);
            }
            
        } else if(categoryNode instanceof JSONObject) {
            
            JSONObject obj = (JSONObject) categoryNode;
            Category category = new Category();
            category.setDescription(obj.getString("description"));
            category.setName(obj.getString("category_name"));
            category.setTerm(obj.getString("search_term"));
            category.setThumbUrl(obj.getString("thumb_url"));
            category.setUrl(obj.getString("url"));
            
            // Nested categories come back through this same method with an array, so each child is
            // built by the array branch above.
            if(obj.has("sub_categories")) {
                category.setCategories(constructCategoryList(obj.getJSONArray("sub_categories")));
            }
            
            categoryList.add(category);
        }
        return categoryList;
    }
    
    /**
     * does the actual execution of the service call.
     */
    @Override
    protected 
    void executeInternal() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        
        // set the request path
        api.setRequestPath("/findstuff/" + URLEncoder.encode(getCategoryName(), "UTF-8") + "/category");
        api.setMethod("get");
        api.setParameters(params);
        response = api.execute();
    }
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
    
    public List<Category> getCategories() {
        return categories;
    }
    
    @Override
    public int hashCode() {
        // Both the name and the parsed list feed the hash, so it changes after deserialization
        // even though cacheCode does not.
        return new HashCodeBuilder(51, 13).append(categoryName).append(categories).toHashCode();
    }
    
    /**
     * {@inheritDoc Strategy#cacheCode()}
     */
    @Override 
    public String cacheCode() {
        StandardToStringStyle stringStyle = new StandardToStringStyle();
        // Without this the built string would include each instance's identity hash, giving every
        // instance a different cache code for the same name.
        stringStyle.setUseIdentityHashCode(false);
        // Only categoryName is appended, so two strategies with equal names share a cache code
        // whatever their results.
        return md5(new ToStringBuilder(this, stringStyle).append(categoryName).toString());
    }
    
    /**
     * Neither instance sets a name, so both lines print the digest of the same "-"-based string.
     */
    public static void main(String[] args) {
        FindStuffCategoryStrategy st1 = new FindStuffCategoryStrategy();
        FindStuffCategoryStrategy st2 = new FindStuffCategoryStrategy();
        
        System.out.println(st1.cacheCode());
        System.out.println(st2.cacheCode());
        
        
    }
}
