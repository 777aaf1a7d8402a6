package com.bellazo.api.service;

import com.bellazo.api.core.APIRequest;
import com.bellazo.api.core.APIResponse;
import com.bellazo.api.service.exception.APIException;
import com.bellazo.api.service.exception.SerializationException;
import com.bellazo.api.service.transport.TransportType;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One API call: executeInternal builds the request through api and stores the reply in response,
 * which deserialize then reads.
 */
public abstract class Strategy {

    /**
     * Each strategy has its own request, so the setters below affect only this call.
     */
    protected APIRequest  api = new APIRequest();
    /**
     * Null until executeInternal stores a reply; the tests set it directly to feed deserialize.
     */
    protected APIResponse response = null;

    /**
     * @return a code that is the same for two strategies that make the same request
     */
    public abstract String cacheCode();

    public abstract void deserializeJSON() throws SerializationException, APIException;

    public abstract void deserializeXML() throws SerializationException, APIException;

    protected abstract void executeInternal() throws Exception;

    /**
     * executes the call, any failure other than an APIException raised as one with its cause.
     * 
     * @throws APIException
     */
    public void execute() throws APIException {
        try {
            executeInternal();
        } catch (APIException e) {
            throw e;
        } catch (Exception e) {
            // The message may be null; the status and API code stay 0.
            throw new APIException(e.getMessage(), e);
        }
    }

    /**
     * reads the response in the transport type it was asked for.
     */
    public void deserialize() throws SerializationException, APIException {
        // Only XML reads XML; any other type, null included, reads JSON.
        if (api.getTransportType() == TransportType.XML) {
            deserializeXML();
        } else {
            deserializeJSON();
        }
    }

    public void setOauthConsumer(String oauthConsumer) {
        api.setOauthConsumer(oauthConsumer);
    }

    public void setOauthConsumerSecret(String oauthConsumerSecret) {
        api.setOauthConsumerSecret(oauthConsumerSecret);
    }

    public void setTransportType(TransportType transportType) {
        api.setTransportType(transportType);
    }

    public void setConnectionTimeout(Integer connectionTimeout) {
        api.setConnectionTimeout(connectionTimeout);
    }

    public void setSoTimeout(Integer soTimeout) {
        api.setSoTimeout(soTimeout);
    }

    public void setSubdomain(String subdomain) {
        api.setSubdomain(subdomain);
    }

    /**
     * @return the lowercase hex MD5 of the text's UTF-8 bytes
     */
    protected String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // With signum 1 the digest reads as positive, and %032x keeps leading zeros, so a
            // digest starting 0x0f still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has to provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

}
