/*
 * Singleton result for operations that produce nothing, such as setLegalValues. Its private
 * constructor leaves VOID as the only instance; it prints as "void", rejects numeric and boolean
 * conversion with a script error, and getFunction returns null for every name.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;

public class VoidValue implements Value
{
	private static final String VOIDSTRING = "void";

	public final static VoidValue VOID = new VoidValue();

	// singleton, use VOID
	private VoidValue()
	{
	}

	@Override
	public double doubleValue(DebugInfo d) throws InterpreterException
	{
		throw new ScriptError("Void cannot be interpreted as a double", d);
	}

	@Override
	public boolean booleanValue(DebugInfo d) throws InterpreterException
	{
		throw new ScriptError("Void cannot be interpreted as a boolean", d);
	}

	@Override
	public String toString()
	{
		return VOIDSTRING;
	}

	@Override
	public ScriptFunction getFunction(String fn)
	{
		return null;
	}

}
