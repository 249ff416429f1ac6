/*
 * Keeps a script value in a mutable field that getValue reads and assign replaces; the debug info
 * passed to assign is not used.
 */
package com.milaren.calcscript.variables;

import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.Value;

/**
 * Represents a local variable managed by the script engine.
 */
public class LocalVariable implements Variable {
    private Value value;
	
    public LocalVariable(Value value) {
		this.value = value;
	}
    
	@Override
	public void assign(Value _value,DebugInfo debugInfo) {
		value=_value;
	}

	@Override
	public Value getValue() {
		return value;
	}

}
