/*
 * Pairs a raw string with the source position it came from.
 */
package com.milaren.calcscript.lexervalues;

public class DebugValue {
	public final String value;
	public final DebugInfo debugInfo;
	
	public DebugValue(String value,DebugInfo debugInfo) {
		this.value = value;
		this.debugInfo = debugInfo;
	}
}
