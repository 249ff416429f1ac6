package com.syrofen.cortonaj3d.core.api;

/**
 * Thrown when a renderer can't be loaded or initialized.
 */
public class RendererException extends CoreException {
    public RendererException(String message) {
        super(message);
    }

    public RendererException(String message, Throwable cause) {
        super(message, cause);
    }
}
