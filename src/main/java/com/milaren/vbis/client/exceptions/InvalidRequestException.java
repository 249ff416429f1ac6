package com.milaren.vbis.client.exceptions;

/**
 * Thrown when a request to the VBIS gateway cannot be built from the configuration.
 */
public class InvalidRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidRequestException(String message) {
        super(message);
    }

    public InvalidRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
