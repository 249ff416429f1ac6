package com.milaren.vbis.client.exceptions;

/**
 * Thrown when the connection to the VBIS gateway fails or the gateway refuses the handshake.
 * Unchecked, as the handlers catch it around requests that are sent on a thread of their own.
 */
public class GatewayException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GatewayException(String message) {
        super(message);
    }

    public GatewayException(String message, Throwable cause) {
        super(message, cause);
    }
}
