/*
 * Turns a request, target path and timeout into a runnable remote job.
 */
package com.milaren.servicebus.client;

public interface RemoteJobFactory {
    RemoteJob jobFor(JobRequest request, String path, long timeout);
}
