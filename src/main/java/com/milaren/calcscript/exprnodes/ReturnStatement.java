/*
 * Evaluates an optional result expression and throws it inside a ReturnException, so evaluate
 * never returns normally. The nearest enclosing catcher turns the thrown value back into a result.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ReturnException;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;

public class ReturnStatement implements Expression {

    private final Expression returnValueExpr;

    public ReturnStatement(Expression _returnValueExpr) {
        returnValueExpr = _returnValueExpr;
    }

    public Value evaluate(ScriptEngineState state)
            throws InterpreterException {
        Value returnValue;
        // A bare return with no expression carries VOID.
        if (returnValueExpr == null)
            returnValue = VoidValue.VOID;
        else
            returnValue = returnValueExpr.evaluate(state);
        // The throw unwinds through enclosing nodes; ForStatement's finally blocks close their
        // scopes on the way out.
        throw new ReturnException(returnValue);
    }

}
