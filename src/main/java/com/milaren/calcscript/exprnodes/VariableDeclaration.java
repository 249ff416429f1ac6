/*
 * Declares a variable. Each evaluation creates a new LocalVariable holding VOID and adds it to the
 * current scope. It then returns a ReferenceValue to that variable, so the surrounding expression
 * can act on the new variable directly.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.ReferenceValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;
import com.milaren.calcscript.variables.LocalVariable;
import com.milaren.calcscript.variables.Variable;

public class VariableDeclaration implements Expression {

    private final String variableName;
    private final DebugInfo debugInfo;

    public VariableDeclaration(String _variableName, DebugInfo _debugInfo) {
        variableName = _variableName;
        debugInfo = _debugInfo;
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        Variable variable = new LocalVariable(VoidValue.VOID);
        // addVariable may throw; the declaration's debug info gives the error its source position.
        state.addVariable(variableName, variable, debugInfo);
        return new ReferenceValue(variable);
    }

}
