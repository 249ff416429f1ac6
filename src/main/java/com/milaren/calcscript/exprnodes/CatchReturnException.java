/*
 * Turns a return that unwinds out of the wrapped expression into an ordinary result. That lets a
 * return statement end evaluation early and still yield its value.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ReturnException;
import com.milaren.calcscript.values.Value;

/**
 * Wrapper class to catch a return exception.
 */
public class CatchReturnException implements Expression {

    private final Expression expression;

    public CatchReturnException(Expression _expression) {
        expression = _expression;
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        Value returnValue;
        try {
            // When no return is thrown, the expression's own value is the result.
            returnValue = expression.evaluate(state);
        } catch(ReturnException ex) {
            returnValue = ex.getReturnValue();
        }
        return returnValue;
    }

}
