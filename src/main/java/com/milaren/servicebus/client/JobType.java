package com.milaren.servicebus.client;

public enum JobType {
    /**
     * Verifies if the remote agent is up and running and connected to the server.
     */
    ALIVE,
    /**
     * Retrieve arbitrary data from the data server. The content is dependent on the commands
     * that are sent.
     */
    DATAFETCH
}
