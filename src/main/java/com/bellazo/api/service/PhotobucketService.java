package com.bellazo.api.service;

import com.bellazo.api.service.exception.APIException;
import com.bellazo.api.service.transport.TransportType;

/**
 * Holds the consumer credentials, transport type and timeouts, and applies them to every strategy
 * it executes.
 */
public class PhotobucketService {

    private TransportType type = TransportType.JSON;
    private String        apiKey = new String(),
                          apiPrivateKey = new String();
    private Integer       soTimeout = null,
                          connectionTimeout = null;

    /**
     * The setters replace the empty-string defaults, and null arguments are stored as given.
     */
    public PhotobucketService(String apiKey, String apiPrivateKey) {
        setApiKey(apiKey);
        setApiPrivateKey(apiPrivateKey);
    }
    
    /**
     * takes a given strategy and executes the strategy registering the oauth consumer before the
     * strategy executes.
     * 
     * @param strategy
     * @throws APIException
     */
    public Strategy execute(Strategy strategy) throws APIException {
        // These overwrite whatever the strategy already held, on every call. Null timeouts are
        // passed through unchanged.
        strategy.setOauthConsumer(apiKey);
        strategy.setOauthConsumerSecret(apiPrivateKey);
        strategy.setTransportType(getType());
        strategy.setConnectionTimeout(getConnectionTimeout());
        strategy.setSoTimeout(getSoTimeout());
        
        // execute must precede deserialize, which reads the response that execute stores. The same
        // strategy instance is returned with its results filled in.
        strategy.execute();
        strategy.deserialize();
        return strategy;
    }

    /**
     * sets the api key
     * 
     * @param apiKey
     */
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * sets the api private key
     * 
     * @param apiPrivateKey
     */
    public void setApiPrivateKey(String apiPrivateKey) {
        this.apiPrivateKey = apiPrivateKey;
    }
    
    /**
     * fetches the type of data transport returned
     * @return
     */
    public TransportType getType() {
        return type;
    }
    
    /**
     * sets the transport type (e.g. JSON or XML)
     * @param type
     */
    public void setType(TransportType type) {
        this.type = type;
    }

    /**
     * @return the soTimeout
     */
    public Integer getSoTimeout() {
        return soTimeout;
    }

    /**
     * @param soTimeout the soTimeout to set
     */
    public void setSoTimeout(Integer soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * @return the connectionTimeout
     */
    public Integer getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * @param connectionTimeout the connectionTimeout to set
     */
    public void setConnectionTimeout(Integer connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
}
