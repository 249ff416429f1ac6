package com.syrofen.cortonaj3d.core.api;

/**
 * Thrown by a scene parser when the data is not in its format, so the next parser can be tried.
 */
public class InvalidFileFormatException extends CoreException {
    public InvalidFileFormatException() {
        super("Invalid file format");
    }

    public InvalidFileFormatException(String message) {
        super(message);
    }

    public InvalidFileFormatException(Throwable cause) {
        super(cause);
    }
}
