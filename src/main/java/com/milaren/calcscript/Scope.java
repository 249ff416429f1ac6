/*
 * Contract for a nested symbol table of script variables and functions, where each scope can add
 * entries with a debug position for errors, look names up, and expose its enclosing scope.
 */
package com.milaren.calcscript;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.variables.Variable;

public interface Scope {
	void addVariable(final String name, final Variable variable, final DebugInfo debugInfo)  throws InterpreterException;
	Variable getVariable(final String name);

	void addFunction(final String name, final ScriptFunction function, final DebugInfo debugInfo)  throws InterpreterException;
	ScriptFunction getFunction(final String name);

	Scope getParent();
}
