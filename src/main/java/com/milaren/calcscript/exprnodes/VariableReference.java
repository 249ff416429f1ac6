/*
 * Resolves a variable name against the engine state on every evaluation. It yields a
 * ReferenceValue wrapping the Variable object itself, not a copy of the value it holds at that
 * moment.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.lexervalues.DebugValue;
import com.milaren.calcscript.values.ReferenceValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.variables.Variable;

public class VariableReference implements Expression {

    private final String name;
    private final DebugInfo debugInfo;

    public VariableReference(DebugValue debugValue) {
        name = debugValue.value;
        debugInfo = debugValue.debugInfo;
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        Variable variable = state.getVariable(name);
        // An undeclared name raises a ScriptError at the position of the reference.
        if (variable == null)
            throw new ScriptError("variable '" + name + "' not declared.", debugInfo);
        return new ReferenceValue(variable);
    }

}
