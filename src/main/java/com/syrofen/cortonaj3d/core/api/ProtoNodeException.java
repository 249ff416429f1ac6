package com.syrofen.cortonaj3d.core.api;

/**
 * This exception can be thrown when exception throws from PROTO nodes.
 */
public class ProtoNodeException extends CoreException {

    /**
     * Error reported for a failure that comes from a PROTO node.
     */
    public ProtoNodeException(String message) {
        super(message);
    }

    public ProtoNodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtoNodeException(Throwable cause) {
        super(cause);
    }
}
