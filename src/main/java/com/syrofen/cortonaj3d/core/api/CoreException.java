package com.syrofen.cortonaj3d.core.api;

import com.syrofen.cortonaj3d.api.CortonaRuntimeException;

/**
 * Base of the engine core errors (scene loading, node and field lookups, renderer switching).
 */
public class CoreException extends CortonaRuntimeException {
    public CoreException(String message) {
        super(message);
    }

    public CoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public CoreException(Throwable cause) {
        super(cause);
    }
}
