/*
 * Uses Jackson: requests are serialized through their getters and any-getter into JSON, and
 * replies are parsed into JsonJobReply through its creator and any-setter. One ObjectMapper
 * instance serves every call.
 */
package com.milaren.servicebus.client.http;

import com.milaren.servicebus.client.JobCommunicationTranslator;
import com.milaren.servicebus.client.JobReply;
import com.milaren.servicebus.client.JobRequest;

import org.codehaus.jackson.map.ObjectMapper;

public class HttpJsonTranslator implements JobCommunicationTranslator {
    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public String fromRequest(JobRequest content) throws Exception {
        return mapper.writeValueAsString(content);
    }

    @Override
    public JobReply toReply(String content) throws Exception {
        return mapper.readValue(content, JsonJobReply.class);
    }
}
