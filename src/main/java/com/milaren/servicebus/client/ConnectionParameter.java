/*
 * Immutable holder of what HttpJobFactory needs to reach the service: the scheme, host and port,
 * an optional basic-auth key, and an optional trust store that is ignored when its path is null.
 */
package com.milaren.servicebus.client;

public class ConnectionParameter {
    public final String scheme;
    public final String host;
    public final int port;
    public final String authenticationKey;
    public final String trustStorePath;
    public final String trustStorePassword;

    public ConnectionParameter(String scheme, String host, int port, String authenticationKey, String trustStorePath, String trustStorePassword) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.authenticationKey = authenticationKey;
        this.trustStorePath = trustStorePath;
        this.trustStorePassword = trustStorePassword;
    }
}
