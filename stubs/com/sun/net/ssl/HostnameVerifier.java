/*
 * Stand-in for the JDK's old com.sun.net.ssl.HostnameVerifier, which Java 9 and later no longer hold:
 * it decides whether a host name may stand for the name in a server's certificate.
 */
package com.sun.net.ssl;

public interface HostnameVerifier {

	boolean verify(String hostname, String certHostName);
}
