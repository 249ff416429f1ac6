/*
 * Yields the same stored Value on each evaluation and ignores the engine state.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.values.Value;

public final class Constant implements Expression {

    private final Value value;

    public Constant(Value _value) {
        value = _value;
    }

    public Value evaluate(ScriptEngineState engine) {
        return value;
    }

}
