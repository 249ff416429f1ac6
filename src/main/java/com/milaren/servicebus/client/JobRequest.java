package com.milaren.servicebus.client;

import java.util.Map;

public interface JobRequest {
    /**
     * Allows arbitrary data to be added to the request message. This data becomes part of the
     * request.
     * @param key key for the data
     * @param value data object
     */
    void set(String key, Object value);
    
    /**
     * Get arbitrary data from the request.
     * @param key to retrieve the data.
     * @return the added object, or null if not found.
     */
    Object get(String key);
    
    /**
     * @return all arbitrary data of the request
     */
    Map<String, Object> any();
    
    /**
     * Indicates what type of remote job to execute.
     */
    JobType getType();

    /**
     * unique identifier for the request.
     */
    String getId();
    
    /**
     * use this to add in parameter to the job request
     */
    Map<String, String> getJobParameters();
    void setJobParameters(Map<String, String> parameters);
}
