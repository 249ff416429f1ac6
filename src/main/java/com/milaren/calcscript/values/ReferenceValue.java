/*
 * Wraps a Variable so that script code can both read and change it. Numeric, boolean and text
 * reads go to the variable's current value. getFunction supplies assignment and postfix increment
 * and decrement bound to the variable, and forwards every other name to the current value's own
 * functions.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.variables.Variable;

public class ReferenceValue implements Value {

	private static final String ASSIGN = "=";
	private static final String PLUSPLUS = "++";
	private static final String MINUSMINUS = "--";

	private final Variable variable;

	public ReferenceValue(Variable variable) {
		this.variable = variable;
	}

	public double doubleValue(DebugInfo d) throws InterpreterException {
		return variable.getValue().doubleValue(d);
	}

	public boolean booleanValue(DebugInfo d) throws InterpreterException {
		return variable.getValue().booleanValue(d);
	}

	@Override
	public String toString() {
		try {
			return variable.getValue().toString();
		} catch (InterpreterException e) {
			// toString cannot throw a checked exception, so a failed read is rethrown unchecked
			// with the cause attached.
			throw new UnsupportedOperationException("Unproper reference",e);
		}
	}

	public ScriptFunction getFunction(String fn) throws InterpreterException {
		if (fn.equals(ASSIGN)) {
			return new AssignOperator();
		} else if (fn.equals(PLUSPLUS)) {
			return new PostPlusPlusOperator();
		} else if (fn.equals(MINUSMINUS)) {
			return new PostMinusMinusOperator();
		} else {
			// Looked up on each call, so the function matches whatever value the variable holds at
			// that moment.
			return variable.getValue().getFunction(fn);
		}
	}

	public Value getValue() throws InterpreterException {
		return variable.getValue();
	}

	// Operators

	private class AssignOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			if (arguments.length!=1) {
				throw new ScriptError("There must be exactly one argument to an assignment",debugInfo);
			}
			Value value = arguments[0];
			// Unwraps one level, so the variable receives the other variable's current value
			// instead of a reference to that variable.
			if (value instanceof ReferenceValue) {
				ReferenceValue ref = (ReferenceValue)value;
				value = ref.variable.getValue();
			}
			variable.assign(value, debugInfo);
			// Returns the stored value so an assignment can itself be used as an expression.
			return value;
		}
	}

	private class PostPlusPlusOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			ValueToolbox.ensureNumberOfArguments(0,arguments,debugInfo);
			// Postfix semantics: with x at 5 this returns 5 and leaves x at 6. A non-numeric value
			// fails before anything is assigned.
			double d = variable.getValue().doubleValue(debugInfo);
			Value returnValue = new DoubleValue(d);
			variable.assign(new DoubleValue(d+1), debugInfo);
			return returnValue;
		}
	}

	private class PostMinusMinusOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			ValueToolbox.ensureNumberOfArguments(0,arguments,debugInfo);
			double d = variable.getValue().doubleValue(debugInfo);
			Value returnValue = new DoubleValue(d);
			variable.assign(new DoubleValue(d-1), debugInfo);
			return returnValue;
		}
	}
}
