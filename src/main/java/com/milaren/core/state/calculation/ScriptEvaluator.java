package com.milaren.core.state.calculation;

import com.milaren.calcscript.CalcScriptInterpreter;
import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.exprnodes.Expression;
import com.milaren.calcscript.values.BooleanValue;
import com.milaren.calcscript.values.DoubleValue;
import com.milaren.calcscript.values.StringValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.VoidValue;
import com.milaren.calcscript.variables.LocalVariable;
import com.milaren.calcscript.variables.Variable;

import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates a CalcScript over a set of named values (the bindings) and reads the result from one
 * variable. The result variable and the bindings are declared before the script runs, the result
 * variable holding the default result, so the script may assign them without declaring them.
 */
public class ScriptEvaluator {

	private final String resultVariable;
	private final Object defaultResult;
	private final String script;
	private final Expression commands;
	private final Map<String, Object> bindings = new HashMap<String, Object>();

	public ScriptEvaluator(String resultVariable, Object defaultResult, String script) {
		this.resultVariable = resultVariable;
		this.defaultResult = defaultResult;
		this.script = script;
		// null when the script has a syntax error; the interpreter has logged it
		this.commands = new CalcScriptInterpreter().parseScript(script);
	}

	/**
	 * Adds the values to the bindings; a name bound before gets the new value.
	 */
	public void addBindings(Map<String, Object> values) {
		bindings.putAll(values);
	}

	/**
	 * Runs the script and returns the text of the result variable's value.
	 */
	public String evaluateOneResult() throws InterpreterException {
		if (commands == null) {
			throw new ScriptError("The script could not be parsed: " + script);
		}
		ScriptEngineState state = new ScriptEngineState();
		for (Map.Entry<String, Object> binding : bindings.entrySet()) {
			state.addVariable(binding.getKey(), new LocalVariable(toValue(binding.getValue())), null);
		}
		if (!bindings.containsKey(resultVariable)) {
			state.addVariable(resultVariable, new LocalVariable(toValue(defaultResult)), null);
		}
		// the script's own declarations may shadow the bindings
		state.enterSubScope();
		commands.evaluate(state);
		Variable result = state.getVariable(resultVariable);
		return result.getValue().toString();
	}

	private static Value toValue(Object object) {
		if (object == null) {
			return VoidValue.VOID;
		}
		if (object instanceof Number) {
			return new DoubleValue(((Number) object).doubleValue());
		}
		if (object instanceof Boolean) {
			return BooleanValue.valueOf((Boolean) object);
		}
		return new StringValue(object.toString());
	}
}
