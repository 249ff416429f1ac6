/*
 * The result of a remote job: a status plus free-form key-value data.
 */
package com.milaren.servicebus.client;

import java.util.Map;

public interface JobReply {
    void set(String key, Object value);
    Object get(String key);
    Map<String, Object> any();
    JobStatus getStatus();
}
