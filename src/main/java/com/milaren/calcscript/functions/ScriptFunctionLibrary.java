/*
 * Supplies a group of script functions as name-to-function LibraryEntry pairs.
 */
package com.milaren.calcscript.functions;

public interface ScriptFunctionLibrary {
	public LibraryEntry[] getFunctions();
}
