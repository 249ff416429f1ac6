/*
 * Builds a list value by evaluating each element expression in order on every evaluation. The
 * results are then wrapped in a new ListValue.
 */
package com.milaren.calcscript.exprnodes;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.values.ListValue;
import com.milaren.calcscript.values.Value;

import java.util.List;

public class CalcList implements Expression {

	private final ExpressionList elements;

	public CalcList(ExpressionList elements) {
		this.elements = elements;
	}

	public Value evaluate(ScriptEngineState state) throws InterpreterException {
		// An exception from any element stops evaluation, and no list is built.
		List<Value> evaluatedElements = elements.evaluateArgs(state);
		return new ListValue(evaluatedElements);
	}
}
