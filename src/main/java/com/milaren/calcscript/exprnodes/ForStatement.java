/*
 * Runs a C-style loop. A scope is opened for the whole loop and init is evaluated once inside it.
 * The condition is then tested before each pass. The body runs in its own fresh scope, and the
 * iteration expression runs after that scope is closed. The result is always VOID.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;

public class ForStatement implements Expression {

    private final Expression initExpr;
    private final Expression conditionExpr;
    private final Expression iterationExpr;
    private final Expression bodyExpr;
    private final DebugInfo debugInfo;

    public ForStatement(Expression _initExpr, Expression _coditionExpr,
    		Expression _itererationExpr, Expression _bodyExpr,
    		DebugInfo _debugInfo) {
        initExpr = _initExpr;
        conditionExpr = _coditionExpr;
        iterationExpr = _itererationExpr;
        bodyExpr = _bodyExpr;
        debugInfo = _debugInfo;
    }

    public Value evaluate(ScriptEngineState state) throws InterpreterException {
        state.enterSubScope();
        // scopes are left even when a return statement unwinds the loop
        try {
            initExpr.evaluate(state);
            // booleanValue receives this loop's debug info, so a condition of the wrong kind is
            // reported at the loop.
            while (conditionExpr.evaluate(state).booleanValue(debugInfo)) {
            	// A new scope on each pass means names the body declares are added afresh every
            	// time.
            	state.enterSubScope();
            	try {
            		bodyExpr.evaluate(state);
            	} finally {
            		state.exitSubScope();
            	}

            	// This runs back in the loop scope, after the body's scope has been exited.
            	iterationExpr.evaluate(state);
            }
        } finally {
            state.exitSubScope();
        }
        return VoidValue.VOID;
    }

}
