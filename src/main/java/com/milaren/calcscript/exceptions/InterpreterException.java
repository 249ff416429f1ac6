package com.milaren.calcscript.exceptions;

/**
 * Base of every exception the script engine raises while parsing or evaluating a script.
 */
public class InterpreterException extends Exception {

    public InterpreterException(String message) {
        super(message);
    }

    public InterpreterException(Throwable cause) {
        super(cause);
    }

}
