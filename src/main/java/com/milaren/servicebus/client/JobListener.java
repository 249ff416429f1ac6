package com.milaren.servicebus.client;

public interface JobListener {
    /**
     * Called when the specific job has finished. All information related to the result can be
     * found in the reply.
     *
     * @param reply The content of a response
     */
    void jobDone(JobReply reply);
}
