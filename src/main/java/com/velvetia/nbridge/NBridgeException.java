/*
 * Checked exception for bridge failures, optionally wrapping the underlying cause, such as a
 * failed library load.
 */
package com.velvetia.nbridge;

public class NBridgeException extends Exception {
    private static final long serialVersionUID = 1L;

    public NBridgeException(String message) {
        super(message);
    }

    public NBridgeException(String message, Throwable cause) {
        super(message, cause);
    }
}
