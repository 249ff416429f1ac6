/*
 * Runtime exception for parse failures that can carry the line number at which parsing failed.
 */
package com.syrofen.cortonaj3d.core.api;

import com.syrofen.cortonaj3d.api.CortonaRuntimeException;

public class ParseException extends CortonaRuntimeException {
    public ParseException() {
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(int lineNumber, String message) {
        super(message);
        this.lineNumber = lineNumber;
    }

    public ParseException(int lineNumber, String message, Throwable cause) {
        super(message, cause);
        this.lineNumber = lineNumber;
    }

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }

    public int getLineNumber() {
        return lineNumber;
    }


    /**
     * This stays 0 when a constructor without a line number is used, so getLineNumber then returns
     * 0.
     */
    private int lineNumber;
}
