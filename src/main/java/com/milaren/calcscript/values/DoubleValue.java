/*
 * Wraps a double as a script value and answers operator and method lookups for it. The operators
 * live in a shared static table keyed by the operator or method name. getFunction clones the
 * matching entry and binds the clone to this value as its left operand. The clone's execute then
 * reads the right operand from the arguments. Arithmetic operators return new DoubleValues,
 * comparisons return BooleanValues, and the format methods return StringValues built from a
 * private copy of the default number format.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.core.state.StateConstants;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class DoubleValue implements Value {
	private final double value;

	public DoubleValue(double value) {
		this.value = value;
	}

	/**
	 * A double is never treated as a truth value; every call raises a script error that carries
	 * the value and the debug position.
	 */
	public boolean booleanValue(DebugInfo d) throws InterpreterException {
		throw new ScriptError("Double cannot be interpreted as boolean:"+value,d);
	}

	public double doubleValue(DebugInfo d) throws InterpreterException {
		return value;
	}
	
	/**
	 * Cloned so that setting the minimum fraction digits below changes this class's copy and not
	 * the shared constant. With no minimum, a whole number prints without a fractional part.
	 */
	private static final NumberFormat FORMAT_DEFAULT = (NumberFormat)StateConstants.FLOAT_NUMBERFORMAT.clone();
	static {
		FORMAT_DEFAULT.setMinimumFractionDigits(0);
	}
	
	@Override
	public String toString() {
		return FORMAT_DEFAULT.format(value);
	}
	
	/**
	 * The table entries are shared by all DoubleValues, so each lookup returns a clone bound to
	 * this value. Binding the table entry itself would change the left operand of every function
	 * taken earlier. For example, for 3 the name "+" gives a function whose execute with the
	 * argument 2 returns 5. An unknown name returns null.
	 */
	public ScriptFunction getFunction(String functionName) {
		DoubleFunction baseFunction = objectFunctions.get(functionName);
		if (baseFunction==null) return null;
		DoubleFunction function = (DoubleFunction)baseFunction.clone();
		function.setParent(this);
		return function;
	}

	private static abstract class DoubleFunction implements ScriptFunction, Cloneable {
		/**
		 * The left operand. It is null in the table entries and is set only on the clones that
		 * getFunction hands out.
		 */
		DoubleValue parent = null;
		
		protected void setParent(DoubleValue _parent) {
			this.parent = _parent;
		}
		
		/**
		 * Binary operators accept exactly one argument. Zero or two arguments raise a script
		 * error, and a non-numeric argument fails in its own doubleValue.
		 */
		protected double getDoubleArgument(Value[] arguments,DebugInfo debugInfo) throws InterpreterException {
			if (arguments.length != 1) {
				throw new ScriptError("Wrong number of arguments in functioncall", debugInfo);
			}
			return arguments[0].doubleValue(debugInfo);
		}
		
		@Override
		protected Object clone() {
			Object clone = null;
		    try {
		      clone = super.clone();
		    } catch( CloneNotSupportedException e ) {  
		    }
		    return clone;
		  }
	}
	static class PlusOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			return new DoubleValue(parent.value + value2);
		}
	}
	static class TimesOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			return new DoubleValue(parent.value * value2);
		}
	}
	static class DivideOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			// Plain double division, so a zero divisor gives Infinity or NaN rather than an error,
			// for example 1/0 gives Infinity.
			return new DoubleValue(parent.value / value2);
		}
	}
	static class MinusOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			// The same "-" entry serves both forms: with no argument it negates the value, and
			// with one argument it subtracts. Two or more arguments fall through to
			// getDoubleArgument, which rejects them.
			if (arguments.length==0) {
				//Unary minus
				return new DoubleValue(-parent.value);
			} else {
				double value2 = getDoubleArgument(arguments, debugInfo);
				return new DoubleValue(parent.value - value2);
			}
		}
	}
	static class HigherOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			return BooleanValue.valueOf(parent.value > value2);
		}
	}
	static class LessOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			return BooleanValue.valueOf(parent.value < value2);
		}
	}
	static class HigherEqualOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			return BooleanValue.valueOf(parent.value >= value2);
		}
	}
	static class LessEqualOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			return BooleanValue.valueOf(parent.value <= value2);
		}
	}
	static class EqualOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			// Exact double equality, so values that differ only by rounding compare unequal, and
			// NaN is unequal to everything, itself included.
			return BooleanValue.valueOf(parent.value == value2);
		}
	}
	static class NotEqualOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			double value2 = getDoubleArgument(arguments, debugInfo);
			return BooleanValue.valueOf(parent.value != value2);
		}
	}
	static class FormatAsFloatOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			// Each call changes its own copy of the default format, so settings from one call do not
			// carry into the next; settings left out by the arguments keep the default values.
			NumberFormat nf = (NumberFormat)DoubleValue.FORMAT_DEFAULT.clone();
            if (arguments.length>2) {
                throw new ScriptError("Too many arguments in 'format' operation",debugInfo);
            }
			if (arguments.length>0) {
	            // The cast truncates toward zero, so an argument of 2.9 allows at most two
	            // fraction digits.
	            int maxfractiondigits = (int)arguments[0].doubleValue(debugInfo);
	            nf.setMaximumFractionDigits(maxfractiondigits);
			}
            if (arguments.length>1) {
                // Second optional argument: integer positions are padded to at least this many
                // digits.
                int minintegerdigits = (int)arguments[1].doubleValue(debugInfo);
                nf.setMinimumIntegerDigits(minintegerdigits);
            }
			return new StringValue(nf.format(parent.value));
		}
	}
	static class FormatAsIntegerOperator extends DoubleFunction {
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			NumberFormat nf = (NumberFormat)DoubleValue.FORMAT_DEFAULT.clone();
            if (arguments.length>1) {
                throw new ScriptError("Too many arguments in 'format' operation",debugInfo);
            }
            if (arguments.length>0) {
                // Truncated like the float variant: 3.5 pads the integer part to at least three
                // digits.
                int minintegerdigits = (int)arguments[0].doubleValue(debugInfo);
                nf.setMinimumIntegerDigits(minintegerdigits);
            }
            // Set after the argument handling so that integer output always shows no fraction; each
            // call works on its own copy, so no setting persists between calls.
            nf.setMaximumFractionDigits(0);
			return new StringValue(nf.format(parent.value));
		}
	}

	/**
	 * Filled once at class load and only read afterwards. Every value clones its entries instead
	 * of changing them.
	 */
	private static Map<String,DoubleFunction> objectFunctions = new HashMap<String,DoubleFunction>(14);
	static {
		objectFunctions.put("+", new PlusOperator());
		objectFunctions.put("-", new MinusOperator());
		objectFunctions.put("*", new TimesOperator());
		objectFunctions.put("/", new DivideOperator());
		objectFunctions.put("==", new EqualOperator());
		objectFunctions.put("!=", new NotEqualOperator());
		objectFunctions.put("<", new LessOperator());
		objectFunctions.put(">", new HigherOperator());
		objectFunctions.put("<=", new LessEqualOperator());
		objectFunctions.put(">=", new HigherEqualOperator());
		objectFunctions.put("format",new FormatAsFloatOperator());
		objectFunctions.put("formatInt",new FormatAsIntegerOperator());
	}
}
