/*
 * Null-object scope that ends a lookup chain: additions are silently discarded, and every lookup,
 * including the parent, returns null.
 */
package com.milaren.calcscript;

import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.variables.Variable;

public class EmptyScope implements Scope {
    /**
     * Ignores the variable, so nothing declared here is ever found later by getVariable.
     */
    @Override
    public void addVariable(final String name, final Variable variable, final DebugInfo debugInfo) {
    }

    @Override
    public Variable getVariable(final String name) {
        return null;
    }

    @Override
    public void addFunction(final String name, final ScriptFunction function, final DebugInfo debugInfo) {
    }

    @Override
    public ScriptFunction getFunction(final String name) {
        return null;
    }

	@Override
	public Scope getParent() {
		return null;
	}
}
