/*
 * Callback that receives each reply, including error replies built after failures.
 */
package com.milaren.servicebus.client;

public interface RemoteResponseHandler {
    void responseReceived(JobReply reply);
}
