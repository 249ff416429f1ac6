/*
 * Holds the variables and functions declared at one nesting level and resolves names by searching
 * this level first, then delegating up the parent chain. Names may shadow a parent's entry, but
 * declaring the same name twice in one level throws a ScriptError carrying the debug position.
 */
package com.milaren.calcscript;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.variables.Variable;

import java.util.HashMap;
import java.util.Map;

public class DefaultScope implements Scope {

    private final Map<String, Variable> variables = new HashMap<String, Variable>();
    private final Map<String, ScriptFunction> functions = new HashMap<String, ScriptFunction>();
    private final Scope parent;

    public DefaultScope() {
	// An EmptyScope root ends the lookup chain, so unknown names resolve to null rather than
	// failing.
	this.parent = new EmptyScope();
    }

    public DefaultScope(final Scope parent) {
	this.parent = parent;
    }

    @Override
    public void addVariable(final String name, final Variable variable, final DebugInfo debugInfo)
	    throws InterpreterException {
	if (variables.containsKey(name))
	    throw new ScriptError("The variable '" + name + "' has already been defined.", debugInfo);

	variables.put(name, variable);
    }

    @Override
    public Variable getVariable(final String name) {
	// containsKey rather than a null check decides, so a name stored locally with a null Variable
	// still hides the parent's entry.
	return variables.containsKey(name) ? variables.get(name) : parent.getVariable(name);
    }

    @Override
    public void addFunction(final String name, final ScriptFunction function, final DebugInfo debugInfo)
	    throws InterpreterException {
	if (functions.containsKey(name))
	    throw new ScriptError("The function '" + name + "' has already been defined.", debugInfo);

	functions.put(name, function);
    }

    @Override
    public ScriptFunction getFunction(final String name) {
	return functions.containsKey(name) ? functions.get(name) : parent.getFunction(name);
    }

    @Override
    public Scope getParent() {
	return parent;
    }

}
