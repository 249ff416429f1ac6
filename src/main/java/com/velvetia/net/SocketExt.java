/*
 * Finds a free local port by checking that both a TCP and a UDP socket can bind to it.
 */
package com.velvetia.net;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;

public class SocketExt {
    public final static int NO_PORT_FOUND = -1;
    
    public static int getAvailablePort(final int startPort, final int maxRetries) {
        final int maxPortNumber = startPort + maxRetries;
        // The bound is inclusive: startPort 8080 with maxRetries 2 tries 8080, 8081 and 8082.
        for (int testPort = startPort; testPort <= maxPortNumber; testPort++) {
            if (available(testPort)) {
                return testPort;
            }
        }
        return NO_PORT_FOUND;
    }

    public static boolean available(int port) {
        // Both binds must succeed; try-with-resources closes the sockets before returning, so the
        // port is free again for the caller.
        try (ServerSocket ss = new ServerSocket(port); DatagramSocket ds = new DatagramSocket(port)) {
            ss.setReuseAddress(false);
            ds.setReuseAddress(false);
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }
}
