/*
 * Contract shared by all script values: each resolves named functions, converts to double or
 * boolean with a DebugInfo that locates errors, and provides a string form.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;

public interface Value
{
	public static final int PR_DOUBLE_COMPATIBLE = 1;
	public static final int PR_STRING_COMPATIBLE = 2;
	public static final int PR_BOOLEAN_COMPATIBLE = 3;

	public ScriptFunction getFunction(String functionName)
			throws InterpreterException;

	public double doubleValue(DebugInfo d) throws InterpreterException;
	
	public boolean booleanValue(DebugInfo d) throws InterpreterException;
	
	@Override
	public String toString();

}
