/*
 * Pairs the name a script uses to call a function with the ScriptFunction that runs for that name.
 */
package com.milaren.calcscript.functions;

public class LibraryEntry {
	private final String name;
	private final ScriptFunction function;
	public LibraryEntry(String name, ScriptFunction function) {
		this.name = name;
		this.function = function;
	}
	public String getName() {
		return name;
	}
	public ScriptFunction getFunction() {
		return function;
	}
}
