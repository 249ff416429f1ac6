/*
 * Calls a named function. The name is looked up in the engine state, a ScriptError is raised at
 * the name's position if nothing is bound, and otherwise the arguments are evaluated and passed to
 * execute together with the call's debug info.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.lexervalues.DebugValue;
import com.milaren.calcscript.values.Value;

public class FunctionCall implements Expression {

    private final String functionName;
    private final ExpressionList arguments;
    private final DebugInfo debugInfo;

    public FunctionCall(DebugValue _functionName, ExpressionList _arguments) {
        functionName = _functionName.value;
        debugInfo = _functionName.debugInfo;
        arguments = _arguments;
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        // The lookup happens before the arguments are evaluated, so a missing function is reported
        // without running any argument side effects.
        ScriptFunction function = state.getFunction(functionName);
        if (function == null) {
            throw new ScriptError("Function '" + functionName + "' not defined.", debugInfo);
        }

        // Arguments are evaluated left to right in the caller's scope, before the function opens a
        // scope of its own.
        Value[] evalArgs = arguments.evaluateArgsArray(state);
        return function.execute(evalArgs, state, debugInfo);
    }

}
