/*
 * Calls a function looked up on a value, not in the engine state. The object expression is
 * evaluated first, the resulting Value is asked for the named function, and then the argument
 * expressions are evaluated and passed to execute. The object itself is used only for the lookup
 * and is not added to the arguments array.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.lexervalues.DebugValue;
import com.milaren.calcscript.values.Value;

public class ObjectFunctionCall implements Expression {

    private final String functionName;
    private final Expression objectExpr;
    private final ExpressionList argumentExprs;
    private final DebugInfo debugInfo;

    public ObjectFunctionCall(String _functionName, Expression _objectExpr,
            ExpressionList _argumentExprs, DebugInfo _debugInfo) {
        argumentExprs = _argumentExprs;
        objectExpr = _objectExpr;
        functionName = _functionName;
        debugInfo = _debugInfo;
    }

    /**
     * A shorthand for a call with exactly one argument, which is wrapped in a new ExpressionList.
     */
    public ObjectFunctionCall(String _functionName, Expression _objectExpr,
            Expression argumentExpr, DebugInfo _debugInfo) {
        this(_functionName, _objectExpr, new ExpressionList(argumentExpr),
                _debugInfo);
    }

    /**
     * Takes both the name and its source position from the DebugValue.
     */
    public ObjectFunctionCall(DebugValue _functionName, Expression _objectExpr,
            ExpressionList _argumentExprs) {
        this(_functionName.value, _objectExpr, _argumentExprs,
                _functionName.debugInfo);
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        // The object is evaluated before the function is checked, so its side effects happen even
        // when the function is missing.
        Value object = objectExpr.evaluate(state);
        ScriptFunction function = object.getFunction(functionName);
        if (function == null) {
            throw new ScriptError("Function '" + functionName
                    + "' not available", debugInfo);
        }
        // Arguments are evaluated only after a function has been found, and left to right.
        Value[] arguments = argumentExprs.evaluateArgsArray(state);
        return function.execute(arguments, state, debugInfo);
    }

}
