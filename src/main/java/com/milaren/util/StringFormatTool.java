package com.milaren.util;

/**
 * Home of the string formatting helpers of the CAD exporters; none is called at present.
 */
public final class StringFormatTool
{
	private StringFormatTool()
	{
	}
}
