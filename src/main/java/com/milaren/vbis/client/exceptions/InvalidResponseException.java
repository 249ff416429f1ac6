package com.milaren.vbis.client.exceptions;

/**
 * Thrown when a response from the VBIS gateway lacks what the client needs from it.
 */
public class InvalidResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidResponseException(String message) {
        super(message);
    }

    public InvalidResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
