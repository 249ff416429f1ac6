package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.values.Value;

/**
 * Implemented by every tree node; control flow such as return travels as exceptions.
 */
public interface Expression {

    /**
     * Evaluate the expression.
     * @return The value of the expression.
     * @throws InterpreterException When unable to evaluate the expression.
     */
    public Value evaluate(ScriptEngineState state) throws InterpreterException;

}
