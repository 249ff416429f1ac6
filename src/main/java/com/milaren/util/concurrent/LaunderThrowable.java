package com.milaren.util.concurrent;

/**
 * Turns the cause of an ExecutionException into something the caller can throw: an unchecked
 * exception is handed back, an Error is thrown, anything else is a programming error.
 */
public final class LaunderThrowable
{
	private LaunderThrowable()
	{
	}

	public static RuntimeException launderThrowable(Throwable t)
	{
		if (t instanceof RuntimeException)
			return (RuntimeException) t;
		else if (t instanceof Error)
			throw (Error) t;
		else
			throw new IllegalStateException("Not unchecked", t);
	}
}
