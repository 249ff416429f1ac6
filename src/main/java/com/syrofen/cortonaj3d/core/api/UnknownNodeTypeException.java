package com.syrofen.cortonaj3d.core.api;

/**
 * This exception can be thrown when metadata for given node type is not found.
 */
public class UnknownNodeTypeException extends CoreException {
    private String typeName;

    /**
     * Keeps the type name that was not found so callers can report it apart from the message.
     */
    public UnknownNodeTypeException(String typeName, String message) {
        super(message);
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
