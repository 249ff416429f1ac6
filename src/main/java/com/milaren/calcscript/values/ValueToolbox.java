/*
 * Argument-count check used by script functions: it throws a ScriptError carrying the debug
 * location unless the array has exactly the desired length.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.lexervalues.DebugInfo;

public class ValueToolbox
{

	public static void ensureNumberOfArguments(int desiredArguments,
			Value[] arguments, DebugInfo debugInfo)
			throws InterpreterException
	{
		if ( desiredArguments != arguments.length ) {
			throw new ScriptError("Invalid number of arguments", debugInfo);
		}
	}
}
