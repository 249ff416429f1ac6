/*
 * Stand-in for the JDK's old com.sun.net.ssl.HttpsURLConnection, which Java 9 and later no longer hold:
 * only its default host name verifier, kept for the code that sets it. The JDK's connections use
 * javax.net.ssl.HttpsURLConnection's verifier, which the same code sets too.
 */
package com.sun.net.ssl;

public abstract class HttpsURLConnection {

	private static HostnameVerifier defaultHostnameVerifier;

	public static HostnameVerifier getDefaultHostnameVerifier() {
		return defaultHostnameVerifier;
	}

	public static void setDefaultHostnameVerifier(HostnameVerifier verifier) {
		defaultHostnameVerifier = verifier;
	}
}
