package com.milaren.servicebus.client.http;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.collect.ImmutableMap;
import com.milaren.servicebus.client.JobCommunicationTranslator;
import com.milaren.servicebus.client.JobReply;
import com.milaren.servicebus.client.JobStatus;
import com.milaren.servicebus.client.RemoteJob;
import com.milaren.servicebus.client.RemoteResponseHandler;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpJob implements RemoteJob {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.servicebus.client.http.HttpJob");

    private final HttpRequest request;
    private final JobCommunicationTranslator translator;

    public HttpJob(HttpRequest request, JobCommunicationTranslator translator) {
        this.request = request;

        this.translator = translator;
    }

    @Override
    public void execute(RemoteResponseHandler handler) {
        JobReply jobReply = null;
        try {
            HttpResponse response = request.execute();
            String json = response.parseAsString();
            jobReply = translator.toReply(json);
        } catch (Throwable e) {
            logger.error("Could not process the request", e);
            jobReply = errorReply(e);
        } finally {
            handler.responseReceived(jobReply);
        }
    }

    /** The reply for a call that failed: status ERROR, with the failure's message as data.cause. */
    static JobReply errorReply(Throwable e) {
        JobReply jobReply = new JsonJobReply(JobStatus.ERROR);
        Map<String, String> cause = ImmutableMap.of("cause", String.valueOf(e.getMessage()));
        jobReply.set("data", cause);
        return jobReply;
    }
}
