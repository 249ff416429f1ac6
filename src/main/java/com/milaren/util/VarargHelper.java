package com.milaren.util;

/**
 * Bundles log arguments into one array, for the slf4j calls that take more than two.
 */
public final class VarargHelper
{
	private VarargHelper()
	{
	}

	public static Object[] va(Object... args)
	{
		return args;
	}
}
