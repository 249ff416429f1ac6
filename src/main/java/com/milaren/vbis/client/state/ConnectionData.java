/*
 * Immutable holder for a server host, port and compression flag. The host string is resolved to an
 * address only when getIpAddress is called, so an unresolvable host shows up there rather than at
 * construction.
 */
package com.milaren.vbis.client.state;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConnectionData {

    private final String host;
    private final int port;
    private final boolean compressed;

    public ConnectionData(String host, int port, boolean compressed) {
        this.host = host;
        this.port = port;
        this.compressed = compressed;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /**
     * Resolves the host on every call, with no caching; a name that cannot be resolved throws
     * UnknownHostException to the caller.
     */
    public InetAddress getIpAddress() throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    @Override
    public String toString() {
        return "host=" + host + ", port=" + port + ", compressed=" + compressed;
    }

}
