package com.syrofen.cortonaj3d.api;

/**
 * Cortona unchecked exception
 */
public abstract class CortonaRuntimeException extends RuntimeException {
    /**
     * Constructs a new exception
     */
    public CortonaRuntimeException() {
    }

    /**
     * Constructs a new exception with the specified detail message
     *
     * @param message the detail message
     */
    public CortonaRuntimeException(String message) {
        // The constructors pass straight through to RuntimeException; the class is abstract, so
        // only subclasses are thrown.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause
     *
     * @param message the detail message
     * @param cause   the cause
     */
    public CortonaRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause
     *
     * @param cause the cause
     */
    public CortonaRuntimeException(Throwable cause) {
        // With only a cause, the message becomes the cause's toString, or null when the cause is
        // null.
        super(cause);
    }
}
