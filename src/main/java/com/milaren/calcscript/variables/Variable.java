package com.milaren.calcscript.variables;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.Value;

/**
 * Basic interface for the built-in / external data objects accessed via calcscript.
 */
public interface Variable {
	
	/**
	 * May build a new value on every call, so callers should not rely on getting the same instance
	 * twice.
	 */
	Value getValue() throws InterpreterException;
	/**
	 * Implementations may refuse assignment by throwing or by ignoring the call.
	 */
	void assign(Value Value,DebugInfo debugInfo) throws InterpreterException;
	
}
