/*
 * Converts job requests into wire text and parses wire text back into replies.
 */
package com.milaren.servicebus.client;

public interface JobCommunicationTranslator {
    String fromRequest(JobRequest content) throws Exception;
    JobReply toReply(String content) throws Exception;
}
