/*
 * Represents a script boolean and supplies its logical and equality operators. Instances come only
 * from the shared TRUE and FALSE constants through valueOf, because the constructor is private.
 * getFunction maps an operator token to a new inner-class operator that uses this instance's value
 * as the left operand. Each binary operator reads its single argument through getArgument.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;

public class BooleanValue implements Value {
	
	private static final String AND = "&&";
	private static final String OR = "||";
	private static final String NOT = "!";
	private static final String EQUAL = "==";
	private static final String NOT_EQUAL = "!=";
	
	public static final BooleanValue TRUE = new BooleanValue(true);
	public static final BooleanValue FALSE = new BooleanValue(false);
	
	public static final BooleanValue valueOf(boolean b) {
		return b ? TRUE : FALSE;
	}
	
	private final boolean value;
	
	private BooleanValue(boolean value) {
		this.value = value;
	}

	/**
	 * Booleans have no numeric form, so any numeric use raises a script error carrying the
	 * position.
	 */
	public double doubleValue(DebugInfo d) throws InterpreterException {
		throw new ScriptError("Boolean cannot be interpreted as double:"+value,d);
	}

	public boolean booleanValue(DebugInfo d) throws InterpreterException {
		return value;
	}
	
	@Override
	public String toString() {
		return Boolean.toString(value);
	}

	/**
	 * Any token other than the five listed returns null, leaving the caller to handle unsupported
	 * operators.
	 */
	public ScriptFunction getFunction(String fn) {
		if (fn.equals(AND)) {
			return new AndOperator();
		} else if (fn.equals(OR)) {
			return new OrOperator();
		} else if (fn.equals(NOT)) {
			return new NotOperator();
		} else if (fn.equals(EQUAL)) {
			return new EqualOperator();
		} else if (fn.equals(NOT_EQUAL)) {
			return new NotEqualOperator();
		} 
		return null;
	}
	
	// Operators
	
	class AndOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			// Java's && skips getArgument when this value is false, so false && x returns false
			// without checking the argument count or type. OrOperator does the same when this
			// value is true.
			return valueOf(value && getArgument(arguments,debugInfo));
		}
	}
	class OrOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			return valueOf(value || getArgument(arguments,debugInfo));
		}
	}
	class EqualOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			return valueOf(value == getArgument(arguments,debugInfo));
		}
	}
	class NotEqualOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			return valueOf(value != getArgument(arguments,debugInfo));
		}
	}
	class NotOperator implements ScriptFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			// Not is unary, so zero arguments besides the receiver are required.
			ValueToolbox.ensureNumberOfArguments(0,arguments,debugInfo);
			return valueOf(!value);
		}
	}
	
	/**
	 * Shared by the binary operators: it requires exactly one argument and reads it as a boolean,
	 * which fails for doubles and lists.
	 */
	private boolean getArgument(Value[] arguments,DebugInfo debugInfo) throws InterpreterException {
		ValueToolbox.ensureNumberOfArguments(1,arguments,debugInfo);
		return arguments[0].booleanValue(debugInfo);
	}
}
