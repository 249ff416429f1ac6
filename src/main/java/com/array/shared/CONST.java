package com.array.shared;

/**
 * Const and utility methods.
 *
  * 
 */
public class CONST
{

	/**
	 * Debug flag. Only if this is set do messages appear in functions 
	 * {@link #println} and {@link #print}.
	 */
	public static boolean DEBUG = false;

	
	/**
	 * Prints out a message only if {@link #DEBUG} is true.
	 *
	 * @param o The message text.
	 */
	public static void println(Object o)
	{
		// DEBUG is a mutable static, so this check reads the setting at call time.
		if (DEBUG)
		{
			System.out.println(o);
		}
	}


	/**
	 * Convenience: method. Prints out a message only if {@link #DEBUG} is true. Doesn't add a newline.
	 *
	 * @param o The message text.
	 */
	public static void print(Object o)
	{
		if (DEBUG)
		{
			System.out.print(o);
		}
	}


	/**
	 * Prints out the stack trace of an exception.
	 *
	 * @param ex The exception that occurred.
	 */
	public static void error(Exception ex)
	{
		// Output goes to standard error through printStackTrace, independent of DEBUG.
		ex.printStackTrace();
	}


	/**
	 * Prints out an arbitrary error message followed by the stack trace of an exception.
	 *
	 * @param   ex The exception that occurred.
	 *@param  sMessage  The message text.
	 */
	public static void error(Exception ex, String sMessage)
	{
		// The message goes to standard out and the trace to standard error, so the two may
		// interleave.
		System.out.println(sMessage);
		ex.printStackTrace();
	}
	
	
	/**
	 * Convenience method: if condition <p>bTest</p> is true, prints out
	 * the message with a stacktrace. Execution continues.
	 *
	 *@param  bTest     condition
	 *@param  sMessage  message to display.
	 */
	public static void errorIf(boolean bTest, String sMessage)
	{
		if (bTest)
		{
		  try {
		    // The exception is thrown only to capture a stack trace that points at the caller. It
		    // is then printed and swallowed.
		    throw new RuntimeException(sMessage);
		  }
		  catch (Exception ex)
		  {
		    ex.printStackTrace();
		  }
		}
	}

}
