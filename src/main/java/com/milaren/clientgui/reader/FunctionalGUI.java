package com.milaren.clientgui.reader;

/**
 * 	GUI element bound to a named function.
 */

public interface FunctionalGUI 
{
	/**
	 * Name of the function this element is bound to.
	 */
	String getFunction();
}
