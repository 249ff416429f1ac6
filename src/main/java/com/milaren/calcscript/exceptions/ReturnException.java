package com.milaren.calcscript.exceptions;

import com.milaren.calcscript.values.Value;

/**
 * Exception used to break normal program execution in order
 * to return from a function.
 */
public class ReturnException extends InterpreterException {

    /**
     * Carried up to the nearest CatchReturnException or user function call.
     */
    private final Value returnValue;

    public ReturnException(Value _returnValue) {
        super("return statement");
        returnValue = _returnValue;
    }

    public Value getReturnValue() {
        return returnValue;
    }

}
