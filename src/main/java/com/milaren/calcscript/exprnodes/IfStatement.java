/*
 * Evaluates a condition and runs one of two branches for its effect, always yielding VOID. No
 * scope is opened, so the branches run in the current scope.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;

public class IfStatement implements Expression {

    private final Expression conditionExpr;
    private final Expression trueBranchExpr;
    private final Expression falseBranchExpr;
    private final DebugInfo debugInfo;

    public IfStatement(Expression _coditionExpr, Expression _trueBranchExpr,
            Expression _falseBranchExpr, DebugInfo _debugInfo) {
        conditionExpr = _coditionExpr;
        trueBranchExpr = _trueBranchExpr;
        falseBranchExpr = _falseBranchExpr;
        debugInfo = _debugInfo;
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        Value conditionValue = conditionExpr.evaluate(state);
        // The condition's debug info is passed so that a value that cannot be read as a boolean is
        // reported at this statement.
        boolean condition = conditionValue.booleanValue(debugInfo);
        // A null false branch means there is no else, so a false condition does nothing. The value
        // of the branch that runs is discarded.
        if (condition)
            trueBranchExpr.evaluate(state);
        else if (falseBranchExpr != null)
            falseBranchExpr.evaluate(state);
        return VoidValue.VOID;
    }

}
