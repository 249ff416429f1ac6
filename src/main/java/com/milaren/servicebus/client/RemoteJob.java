/*
 * A prepared remote call that delivers its reply to the given handler.
 */
package com.milaren.servicebus.client;

public interface RemoteJob {
    void execute(RemoteResponseHandler handler);
}
