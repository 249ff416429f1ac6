/*
 * Wraps a Java string as a script value and exposes its script operations by name. getFunction
 * builds a fresh ScriptFunction subclass that holds the string, and the script engine then calls
 * execute with the call's arguments. Conversions and lookups yield new StringValue, ListValue,
 * DoubleValue or BooleanValue objects, and bad arity, bad number formats and bad indices raise
 * ScriptError with the caller's DebugInfo. The held string is final, so every operation returns a
 * new value rather than changing this one.
 */
package com.milaren.calcscript.values;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringValue implements Value
{
	private static final String APPEND = "+";

	private static final String EQUAL = "==";

	private static final String NOT_EQUAL = "!=";

	private static final String TO_ARRAY = "toArray";

	private static final String SPLIT = "split";

	private static final String TO_FLOAT = "toFloat";

	private static final String TO_INT = "toInt";
	
	private static final String TO_NUMBER = "toNumber";

	private static final String LENGTH = "length";

	private static final String SUBSTRING = "substring";

	private static final String REPLACEFIRST = "replaceFirst";

	private static final String REPLACEALL = "replaceAll";


	/**
	 * Used both as a regex by split, where the group matches a single comma, and as a character
	 * set by toArray, where '(', ',' and ')' each act as a delimiter; "f(a,b)" splits into "f(a"
	 * and "b)" but tokenizes into "f", "a" and "b".
	 */
	private static final String DEFAULT_ARRAY_DELIMITER = "(,)";

	private final String value;

	public StringValue(String value)
	{
		this.value = value;
	}

	/**
	 * A string is never read as a number here; scripts must call toFloat, toNumber or toInt
	 * explicitly.
	 */
	@Override
	public double doubleValue(DebugInfo d) throws InterpreterException
	{
		throw new ScriptError("String cannot be interpreted as a double: "
				+ value, d);
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case; every other text,
	 * including "yes" or "1", gives false instead of an error.
	 */
	@Override
	public boolean booleanValue(DebugInfo d) throws InterpreterException
	{
		return Boolean.parseBoolean(value);
	}

	@Override
	public String toString()
	{
		return value;
	}

	/**
	 * Matches the name exactly and case-sensitively; an unknown name returns null, leaving the
	 * caller to decide how a missing function is reported.
	 */
	@Override
	public ScriptFunction getFunction(String fn)
	{
		if (fn.equals(APPEND))
		{
			return new AppendOperator(value);
		}
		if (fn.equals(EQUAL))
		{
			return new EqualOperator(value);
		}
		if (fn.equals(NOT_EQUAL))
		{
			return new NotEqualOperator(value);
		}
		if (fn.equals(SPLIT))
		{
			return new SplitOperator(value);
		}
		if (fn.equals(TO_ARRAY))
		{
			return new ToArrayOperator(value);
		}
		if (fn.equals(TO_FLOAT))
		{
			return new ToFloatOperator(value);
		}
		// An alias that gives the same double parsing as toFloat.
		if ( fn.equals( TO_NUMBER ) ) {
		      return new ToFloatOperator(value);
		}
		if (fn.equals(TO_INT))
		{
			return new ToIntOperator(value);
		}
		if (fn.equals(LENGTH))
		{
			return new LengthOperator(value);
		}
		if (fn.equals(SUBSTRING))
		{
			return new SubstringOperator(value);
		}
		if (fn.equals(REPLACEFIRST))
		{
			return new ReplaceFirstOperator(value);
		}
		if (fn.equals(REPLACEALL))
		{
			return new ReplaceAllOperator(value);
		}
		return null;
	}

	/**
	 * Base for all operators; it captures the string at lookup time so execute works on that
	 * snapshot.
	 */
	private abstract static class StringFunction implements ScriptFunction
	{
		final String value;

		public StringFunction(String value)
		{
			this.value = value;
		}

		/**
		 * returns the single argument as string.
		 */
		protected String getArgument(Value[] arguments, DebugInfo debugInfo)
				throws InterpreterException
		{
			// Delegates the arity check to ValueToolbox with an expected count of one before
			// indexing arguments[0]; the argument's toString is what gets compared or appended, so
			// a numeric argument takes part by its text form.
			ValueToolbox.ensureNumberOfArguments(1, arguments, debugInfo);
			return arguments[0].toString();
		}
	}

	static class AppendOperator extends StringFunction
	{
		public AppendOperator(String value)
		{
			super(value);
		}

		@Override
		public Value execute(Value[] arguments, ScriptEngineState state,
				DebugInfo debugInfo) throws InterpreterException
		{

			String argument = getArgument(arguments, debugInfo);
			// Concatenation follows the argument's text, so appending a DoubleValue uses whatever
			// its toString prints.
			return new StringValue(value + argument);
		}
	}

	static class EqualOperator extends StringFunction
	{
		public EqualOperator(String value)
		{
			super(value);
		}

		@Override
		public Value execute(Value[] arguments, ScriptEngineState state,
				DebugInfo debugInfo) throws InterpreterException
		{
			String argument = getArgument(arguments, debugInfo);

			// Equality is exact and case-sensitive, and a BooleanValue is returned through valueOf
			// rather than constructed.
			return BooleanValue.valueOf(value.equals(argument));
		}
	}

	static class NotEqualOperator extends StringFunction
	{
		public NotEqualOperator(String value)
		{
			super(value);
		}

		@Override
		public Value execute(Value[] arguments, ScriptEngineState state,
				DebugInfo debugInfo) throws InterpreterException
		{
			String argument = getArgument(arguments, debugInfo);
			return BooleanValue.valueOf(!value.equals(argument));
		}
	}

	static class SplitOperator extends StringFunction
	{
	  /**
	   * can split a string into an array (using string.split)
	   * @param value
	   */
		public SplitOperator(String value)
		{
			super(value);
		}

		@Override
		public Value execute(Value[] arguments, ScriptEngineState state,
				DebugInfo debugInfo) throws InterpreterException
		{
			// Zero arguments keep the default delimiter, one argument replaces it, and two or more
			// raise a ScriptError.
			String delimiter = DEFAULT_ARRAY_DELIMITER;
			if (arguments.length == 0)
			{
				// use default delimiter
			}
			else if (arguments.length == 1)
			{
				// use custom delimiter
				delimiter = arguments[0].toString();
			}
			else
			{
				throw new ScriptError(
						"Too many arguments. Must be 0 or 1.", debugInfo);

			}
			List<Value> values = new ArrayList<Value>();

			// The delimiter is a regular expression and String.split drops trailing empty strings:
			// "a,,b," with "," gives "a", "", "b", and a dot delimiter must be escaped to match a
			// literal dot.
			String[] split = value.split(delimiter);
			for (String string : split)
			{
				values.add(new StringValue(string));
			}
			return new ListValue(values);
		}

	}

	/**
	 * runs a java.util.StringTokenizer on "this" string using "delimiter" as
	 * delimiter. Returns an array containing all tokens.
	 * 
	 */
	static class ToArrayOperator extends StringFunction
	{
		public ToArrayOperator(String value)
		{
			super(value);
		}

		@Override
		public Value execute(Value[] arguments, ScriptEngineState state,
				DebugInfo debugInfo) throws InterpreterException
		{
			String delimiter = DEFAULT_ARRAY_DELIMITER;
			if (arguments.length == 0)
			{
				// use default delimiter
			}
			else if (arguments.length == 1)
			{
				// use custom delimiter
				delimiter = arguments[0].toString();
			}
			else
			{
				throw new ScriptError(
						"Too many arguments. Must be 0 or 1.", debugInfo);

			}
			List<Value> values = new ArrayList<Value>();
			// Unlike split, every character of the delimiter is a separator on its own and empty
			// tokens are skipped, so "a,,b" gives just "a" and "b", and a string made only of
			// delimiters gives an empty list.
			StringTokenizer tokens = new StringTokenizer(value, delimiter);
			while (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				values.add(new StringValue(token));
			}
			return new ListValue(values);
		}

	}

	/**
	 * converts a string to a number (Double.parseDouble())
	 */
	static class ToFloatOperator extends StringFunction
	{

		public ToFloatOperator(String value)
		{
			super(value);
		}

		@Override
		public Value execute(Value[] arguments, ScriptEngineState state,
				DebugInfo debugInfo) throws InterpreterException
		{

			// Takes no arguments; only the held string is parsed.
			ValueToolbox.ensureNumberOfArguments(0, arguments, debugInfo);
			double val = 0;
			try
			{
				// Double.parseDouble accepts forms such as " 2.5", "1e3" and "NaN"; any
				// NumberFormatException becomes a ScriptError without the offending text.
				val = Double.parseDouble(value);
			}
			catch (NumberFormatException ne)
			{
				throw new ScriptError("Invalid number format", debugInfo);
			}

			return new DoubleValue(val);
		}

	}

	/**
	 * converts a string to a number (Integer.parseInt())
	 */
	static class ToIntOperator extends StringFunction
	{

		public ToIntOperator(String value)
		{
			super(value);
		}

		@Override
		public Value execute(Value[] arguments, ScriptEngineState state,
				DebugInfo debugInfo) throws InterpreterException
		{

			ValueToolbox.ensureNumberOfArguments(0, arguments, debugInfo);
			int val = 0;
			try
			{
				// Integer.parseInt rejects decimals like "3.5" and values beyond the int range,
				// both of which become the same ScriptError.
				val = Integer.parseInt(value);
			}
			catch (NumberFormatException ne)
			{
				throw new ScriptError("Invalid number format", debugInfo);
			}

			// The int is widened into a DoubleValue, so toInt("7") yields 7.0 as a script number.
			return new DoubleValue(val);
		}

	}
	  /**
     * gets the length of a string
     */
	 static class LengthOperator extends StringFunction
	    {

	        public LengthOperator(String value)
	        {
	            super(value);
	        }

	        @Override
	        public Value execute(Value[] arguments, ScriptEngineState state,
	                DebugInfo debugInfo) 
	        {
	            
	            // Counts UTF-16 code units, so a character outside the Basic Multilingual Plane
	            // counts as 2.
	            return new DoubleValue(value.length());
	        }

	    }

	    /**
	     * implements the java.util.String.substring(...) interface
	     */
	 static class SubstringOperator extends StringFunction
	    {

	        public SubstringOperator(String value)
	        {
	            super(value);
	        }

	        @Override
	        public Value execute(Value[] arguments, ScriptEngineState state,
	                DebugInfo debugInfo) throws InterpreterException
	        {
	            if (arguments.length == 0 || arguments.length > 2)
	            {
	                throw new ScriptError("Invalid number of arguments", debugInfo);
	            }
	            //cast double to int
	            int start = (int) Math.round(arguments[0].doubleValue(debugInfo));
	            // With one argument the end defaults to the string's length, giving the rest of
	            // the string.
	            int stop =  value.length();
	            if(arguments.length >1){
	                // Both indices are rounded with Math.round, so substring(1.5) on "hello"
	                // starts at 2 and returns "llo".
	                stop = (int) Math.round(arguments[1].doubleValue(debugInfo));
	            }
	            try
	            {
	                return new StringValue(value.substring(start,stop));
	            }
	            catch (IndexOutOfBoundsException e)
	            {
	                // Negative indices, an end past the length or a start greater than the end all
	                // land here as one ScriptError.
	                throw new ScriptError("Invalid substring index", debugInfo);
	            }
	        }

	    }
	    static class ReplaceAllOperator extends StringFunction
        {

            public ReplaceAllOperator(String value)
            {
                super(value);
            }

            @Override
            public Value execute(Value[] arguments, ScriptEngineState state,
                    DebugInfo debugInfo) throws InterpreterException
            {
                if (arguments.length != 2)
                {
                    throw new ScriptError("Invalid number of arguments", debugInfo);
                }
                
                // The first argument is a regex and the second a replacement in which "$" and "\"
                // are special; "a.b" with "." and "x" gives "xxx".
                String newstring = value.replaceAll(arguments[0].toString(),arguments[1].toString());
                return new StringValue(newstring);
            }

        }
	    static class ReplaceFirstOperator extends StringFunction
        {

            public ReplaceFirstOperator(String value)
            {
                super(value);
            }

            @Override
            public Value execute(Value[] arguments, ScriptEngineState state,
                    DebugInfo debugInfo) throws InterpreterException
            {
                if (arguments.length != 2)
                {
                    throw new ScriptError("Invalid number of arguments", debugInfo);
                }
                
                // Same regex and replacement rules as replaceAll, but only the leftmost match is
                // replaced, so "aaa" with "a" and "b" gives "baa".
                String newstring = value.replaceFirst(arguments[0].toString(),arguments[1].toString());
                return new StringValue(newstring);
            }

        }
}
