/*
 * Exposes a fixed set of java.lang.Math operations to scripts, each registered under the name of
 * its Math method. Every LibraryEntry holds its own MathFunction, which carries an integer code.
 * When a script calls the function, execute switches on that code and uses fetchArgs to check the
 * argument count and convert the needed arguments to doubles. It then calls the matching Math
 * method and wraps the answer in a DoubleValue. Adding a function takes three steps: a new code
 * constant, an entry in the array, and a case in the switch.
 */
package com.milaren.calcscript.functions;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.DoubleValue;
import com.milaren.calcscript.values.Value;

/**
 * Standardfunktionsbibliothek mit einigen mathematischen Funktionen.
 */
public class MathLibrary implements ScriptFunctionLibrary {

	/**
	 * Codes stored in each MathFunction and matched in execute's switch; they only need to be
	 * distinct, and each one used in the array needs a case there.
	 */
	private static final int FN_ABS  = 1;
	private static final int FN_ACOS = 2;
	private static final int FN_ASIN = 3;
	private static final int FN_ATAN = 4;
	private static final int FN_ATAN2 = 5;
	private static final int FN_CEIL  = 6;
	private static final int FN_COS   = 7;
	private static final int FN_EXP   = 8;
	private static final int FN_FLOOR = 9;
	private static final int FN_IEEEREMAINDER =10;
	private static final int FN_LOG  = 11;
	private static final int FN_MAX  = 12;
	private static final int FN_MIN  = 13;
	private static final int FN_POW  = 14;
	private static final int FN_RANDOM = 15;
	private static final int FN_ROUND  = 17;
	private static final int FN_SIN    = 18;
	private static final int FN_SQRT   = 19;
	private static final int FN_TAN    = 20;
	private static final int FN_TODEGREES = 21;
	private static final int FN_TORADIANS = 22;

	/**
	 * One entry per script-visible name, each with a separate MathFunction instance built with the
	 * code that execute switches on.
	 */
	private final LibraryEntry[] functions = {
		new LibraryEntry("abs",            new MathFunction(FN_ABS)),
		new LibraryEntry("acos",           new MathFunction(FN_ACOS)),
		new LibraryEntry("asin",           new MathFunction(FN_ASIN)),
		new LibraryEntry("atan",           new MathFunction(FN_ATAN)),
		new LibraryEntry("atan2",          new MathFunction(FN_ATAN2)),
		new LibraryEntry("ceil",           new MathFunction(FN_CEIL)),
		new LibraryEntry("cos",            new MathFunction(FN_COS)),
		new LibraryEntry("exp",            new MathFunction(FN_EXP)),
		new LibraryEntry("floor",          new MathFunction(FN_FLOOR)),
		new LibraryEntry("IEEEremainder",  new MathFunction(FN_IEEEREMAINDER)),
		new LibraryEntry("log",            new MathFunction(FN_LOG)),
		new LibraryEntry("max",            new MathFunction(FN_MAX)),
		new LibraryEntry("min",            new MathFunction(FN_MIN)),
		new LibraryEntry("pow",            new MathFunction(FN_POW)),
		new LibraryEntry("random",         new MathFunction(FN_RANDOM)),
		new LibraryEntry("round",          new MathFunction(FN_ROUND)),
		new LibraryEntry("sin",            new MathFunction(FN_SIN)),
		new LibraryEntry("sqrt",           new MathFunction(FN_SQRT)),
		new LibraryEntry("tan",            new MathFunction(FN_TAN)),
		new LibraryEntry("toDegrees",      new MathFunction(FN_TODEGREES)),
		new LibraryEntry("toRadians",      new MathFunction(FN_TORADIANS))
	};

	@Override
	public LibraryEntry[] getFunctions() {
		// Returns the same array on every call, not a copy, so a caller that writes into it
		// changes this library's entries.
		return functions;
	}

	/**
	 * A single class serves all the math functions; the code passed at construction fixes which
	 * Math method execute calls for the lifetime of the instance.
	 */
	private final static class MathFunction implements ScriptFunction {
		private final int function;
		private MathFunction(int _function) {
			function = _function;
		}

		/**
		 * Argument checking and conversion happen in fetchArgs before any Math call, so a short
		 * argument list or a failed conversion ends the call without computing anything.
		 */
		@Override
		public Value execute(Value[] arguments, ScriptEngineState state, DebugInfo debugInfo) throws InterpreterException {
			// Every case either assigns result or throws, so null is never returned.
			Value result = null;
      		switch (function) {
      			case FN_ABS: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.abs(dargs[0]));
      				break;
      			}
      			case FN_ACOS: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
					result = new DoubleValue(Math.acos(dargs[0]));
      				break;
      			}
      			case FN_ASIN: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.asin(dargs[0]));
      				break;
      			}
      			case FN_ATAN: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.atan(dargs[0]));
      				break;
      			}
      			// atan2 takes y first, then x: atan2(1, 0) gives about 1.5708, which is pi/2.
      			case FN_ATAN2: {
      				double[] dargs = this.fetchArgs(2, arguments, debugInfo);	
      				result = new DoubleValue(Math.atan2(dargs[0],dargs[1]));
      				break;
      			}
      			case FN_CEIL: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.ceil(dargs[0]));
      				break;
      			}
      			case FN_COS: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.cos(dargs[0]));
      				break;
      			}
      			case FN_EXP: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.exp(dargs[0]));
      				break;
      			}
      			case FN_FLOOR: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.floor(dargs[0]));
      				break;
      			}
      			// Unlike %, this rounds the quotient to the nearest integer (ties to even):
      			// IEEEremainder(5, 3) is 5 - 3*2 = -1, while 5 % 3 is 2.
      			case FN_IEEEREMAINDER: {
      				double[] dargs = this.fetchArgs(2, arguments, debugInfo);	
      				result = new DoubleValue(Math.IEEEremainder(dargs[0],dargs[1]));
      				break;
      			}
      			case FN_LOG: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.log(dargs[0]));
      				break;
      			}
      			case FN_MAX: {
      				double[] dargs = this.fetchArgs(2, arguments, debugInfo);	
      				result = new DoubleValue(Math.max(dargs[0],dargs[1]));
      				break;
      			}
      			case FN_MIN: {
      				double[] dargs = this.fetchArgs(2, arguments, debugInfo);	
      				result = new DoubleValue(Math.min(dargs[0],dargs[1]));
      				break;
      			}
      			case FN_POW: {
      				double[] dargs = this.fetchArgs(2, arguments, debugInfo);	
      				result = new DoubleValue(Math.pow(dargs[0],dargs[1]));
      				break;
      			}
      			// Zero arguments are required, so any arguments a script passes are accepted and
      			// ignored.
      			case FN_RANDOM: {
      				this.fetchArgs(0, arguments, debugInfo); // only check arguments
      				result = new DoubleValue(Math.random());
      				break;
      			}
      			// Math.round(double) returns a long, rounding halves upward: round(2.5) is 3 and
      			// round(-2.5) is -2.
      			case FN_ROUND: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.round(dargs[0]));
      				break;
      			}
      			case FN_SIN: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.sin(dargs[0]));
      				break;
      			}
      			case FN_SQRT: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.sqrt(dargs[0]));
      				break;
      			}
      			case FN_TAN: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.tan(dargs[0]));
      				break;
      			}
      			case FN_TODEGREES: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.toDegrees(dargs[0]));
      				break;
      			}
      			case FN_TORADIANS: {
      				double[] dargs = this.fetchArgs(1, arguments, debugInfo);	
      				result = new DoubleValue(Math.toRadians(dargs[0]));
      				break;
      			}
				// Reached only if a MathFunction is built with a code that has no case; unlike the
				// argument errors, this ScriptError is built without debugInfo.
				default: throw new ScriptError("Unsupported function. Wrong functioncode:" + function);
			}
			return result;  
		}
		
		/**
		 * Reads only the first nrOfArgs arguments and ignores any extras, so abs(-2, 7) yields 2.
		 * A list shorter than nrOfArgs throws before any argument is converted.
		 */
		private double[] fetchArgs(int nrOfArgs, Value[] arguments, DebugInfo debugInfo) throws InterpreterException {
			double[] result = new double[nrOfArgs];
			if (arguments.length < nrOfArgs) {
				throw new ScriptError("Too few arguments in functioncall", debugInfo);
			}
			for (int i = 0; i < nrOfArgs; i++) {
				// Conversion is left to each Value's doubleValue; any InterpreterException it
				// raises propagates out of execute.
				result[i] = arguments[i].doubleValue(debugInfo);
			}
			return result;
		}
	}	
}
