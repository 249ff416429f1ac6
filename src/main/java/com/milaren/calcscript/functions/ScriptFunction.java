/*
 * Contract for any function a script can call: it gets the evaluated arguments, the engine state
 * and the call site's debug info, and returns a Value or throws.
 */
package com.milaren.calcscript.functions;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.Value;

public interface ScriptFunction {
	public Value execute(Value[] arguments, ScriptEngineState stateEngine, DebugInfo debugInfo) throws InterpreterException;
}
