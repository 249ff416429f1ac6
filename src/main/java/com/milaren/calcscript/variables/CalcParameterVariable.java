/*
 * Binds a script variable to a CalcParameter, keeping a cached script value in step with the
 * parameter's typed storage. The constructor and each assign go through valueFromParam, which
 * reads the parameter by its value type into a DoubleValue, StringValue or BooleanValue. assign
 * first writes the script value into the parameter with paramFromValue and then rereads it, so the
 * cache follows what the parameter holds after the write. The cached CalcParameterValue passes
 * conversions to that base value and adds isChanged, domain and setLegalValues, which act on the
 * bound parameter.
 */
package com.milaren.calcscript.variables;

import com.milaren.calcscript.ScriptEngineState;
import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.functions.ScriptFunction;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.values.BooleanValue;
import com.milaren.calcscript.values.DoubleValue;
import com.milaren.calcscript.values.ListValue;
import com.milaren.calcscript.values.ReferenceValue;
import com.milaren.calcscript.values.StringValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.values.ValueToolbox;
import com.milaren.calcscript.values.VoidValue;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.calculation.BaseCalcParameter;
import com.milaren.core.state.calculation.CalcParameter;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalcParameterVariable implements Variable {

	private final static Logger logger = LoggerFactory
			.getLogger("com.milaren.calcscript.variables.CalcParameterVariable");
	private final CalcParameter parameter;

	/**
	 * Replaced on every assign, which also discards the wrapper's cached domain list.
	 */
	private CalcParameterValue myValue;

	public CalcParameterVariable(CalcParameter param)
			throws InterpreterException {
		this.parameter = param;
		this.myValue = valueFromParam(param);
	}

	private CalcParameterValue valueFromParam(CalcParameter param)
			throws InterpreterException {
		switch (param.getValueType()) {
		case INTEGER:
			return new CalcParameterValue(new DoubleValue(param.getIntValue()));
		case FLOAT:
			return new CalcParameterValue(new DoubleValue(param
					.getFloatValue()));
		case STRING:
			return new CalcParameterValue(new StringValue(param
					.getStringValue()));
		case BOOLEAN:
			// Booleans are stored as ints, and only exactly 1 reads as true, so 2 would read as
			// false.
			return new CalcParameterValue(BooleanValue
					.valueOf((param.getIntValue() == 1)));
		default:
			// Unsupported types fail at construction, so no variable exists for such a parameter.
			throw new ScriptError("The type '" + param.getValueType()
					+ "' of the calcparameter '" + param.getID()
					+ "' is not supported by the script engine.");

		}
	}

	@Override
	public void assign(Value value, DebugInfo debugInfo)
			throws InterpreterException {
		// If the write throws, myValue is left unchanged because the reread below is skipped.
		paramFromValue(value, debugInfo);
		// Rereading makes myValue reflect the stored value: assigning 3.7 to an INTEGER parameter
		// writes 3, and the variable then yields 3.
		myValue = valueFromParam(parameter);
	}

	private void paramFromValue(Value value, DebugInfo debugInfo)
			throws InterpreterException {
		switch (parameter.getValueType()) {
		case INTEGER:
			// The cast truncates toward zero, so -3.7 becomes -3, and values outside int range
			// clamp to Integer.MIN_VALUE or MAX_VALUE.
			parameter.setIntValue((int) value.doubleValue(debugInfo));
			break;
		case FLOAT:
			parameter.setFloatValue(value.doubleValue(debugInfo));
			break;
		case STRING:
			// Any value kind is accepted here because only its string form is stored.
			parameter.setStringValue(value.toString());
			break;
		case BOOLEAN:
			// Writes 1 or 0, matching the read rule in valueFromParam.
			parameter.setIntValue(value.booleanValue(debugInfo) ? 1 : 0);
			break;
		default:
			throw new ScriptError("unsupported type ("
					+ parameter.getValueType()
					+ ") while assigning to variable '" + parameter.getID(),
					debugInfo);
		}
	}

	@Override
	public Value getValue() throws InterpreterException {
		// Only logs: the current cached value is still returned, so scripts proceed with whatever
		// the parameter held.
		if (parameter.hasNotBeenCalculated()) {
			logger.error(DebugController.MODEL,
					"The calcparameter '{}' has not been assigned! Using ARBITRARY default value...", parameter);
			
		}
		return myValue;
	}

	private class CalcParameterValue implements Value {

		private final Value baseValue;

		/**
		 * holds the values that are used with 'getFunction( domain )'
		 */
		private ListValue listValue = null;

		/**
		 * 
		 * @param _baseValue
		 *            the value that this 'calcparameter' currently holds. eg: a
		 *            stringValue('foo')
		 */
		public CalcParameterValue(Value _baseValue) {
			baseValue = _baseValue;
		}

		@Override
		public double doubleValue(DebugInfo d) throws InterpreterException {
			return baseValue.doubleValue(d);
		}

		@Override
		public boolean booleanValue(DebugInfo d) throws InterpreterException {
			return baseValue.booleanValue(d);
		}

		@Override
		public String toString() {
			return baseValue.toString();
		}

		@Override
		public ScriptFunction getFunction(String functionName)
				throws InterpreterException {

			// These three names take priority over any base-value function of the same name.
			if (functionName.equals("isChanged")) {
				return new IsChangedFunction();
			} else if (functionName.equals("domain")) {
				return new GetListFunction();
			} else if (functionName.equals("setLegalValues")) {
				return new SetLegalValuesFunction();
			} else {
				return baseValue.getFunction(functionName);
			}
		}

		private class IsChangedFunction implements ScriptFunction {

			@Override
			public Value execute(Value[] value, ScriptEngineState state,
					DebugInfo debugInfo) {

				// Arguments are ignored and the parameter's own change flag is reported.
				return BooleanValue.valueOf(parameter.isChanged());
			}

		}

		private class GetListFunction implements ScriptFunction {

			@Override
			public Value execute(Value[] value, ScriptEngineState state,
					DebugInfo debugInfo) throws ScriptError {

				// listValue is CACHED. So we just return it here.
				if (listValue != null) {
					// The cache lives in this wrapper, and because assign creates a new wrapper,
					// the domain is rebuilt after each assignment.
					return listValue;
				}

				// Requires the parameter to be a BaseCalcParameter, since the domain is read from
				// that class.
				BaseCalcParameter bparam = (BaseCalcParameter) parameter;
				// collection of state values of the parameter's domain
				Collection<StateValue> svdomain = bparam.getDomain();
				
				List<Value> cvdomain = new ArrayList<Value>(svdomain.size());
				// convert to scriptvalues
				for (StateValue stateValue : svdomain) {
					Value res;
					// BOOLEAN is not handled here, unlike valueFromParam, so such a domain raises
					// a ScriptError at its first element, whereas an empty domain yields an empty
					// list without error.
					switch (parameter.getValueType()) {
					case INTEGER:
						res = new DoubleValue(StateValueUtils
								.getInt(stateValue));
						break;
					case FLOAT:
						res = new DoubleValue(StateValueUtils
								.getFloat(stateValue));
						break;
					case STRING:
						// String domains are exposed by each state value's ID.
						res = new StringValue(stateValue.getID());
						break;
					default:
						throw new ScriptError(
								"The type '"
										+ parameter.getValueType()
										+ "' of the calcparameter '"
										+ parameter.getID()
										+ "' is not supported by the script engine. ");
					}

					cvdomain.add(res);
				}
				listValue = new ListValue(cvdomain);

				return listValue;

			}
		}

		/**
		 * setLegalValues( list ). Sets the legal string values of the
		 * calc parameter to the string forms of the list's elements.
		 */
		private class SetLegalValuesFunction implements ScriptFunction {

			@Override
			public Value execute(Value[] value, ScriptEngineState state,
					DebugInfo debugInfo) throws InterpreterException,
					ScriptError {
				ValueToolbox.ensureNumberOfArguments(1, value, debugInfo);
				
				ListValue list = null;
				
				// Accepts a list directly or a reference whose value is a list, and anything else
				// raises a ScriptError.
				if(value[0] instanceof ListValue) {
					list = (ListValue) value[0];
				}else if(value[0] instanceof ReferenceValue ){
					ReferenceValue refvalue = (ReferenceValue) value[0];
					if ( refvalue.getValue() instanceof ListValue ) {
						list = (ListValue) refvalue.getValue();
					}else{
						logger.error("found a 'local variable'. This is not supported yet.");
						throw new ScriptError("The parameter of 'setLegalValues' must be a list. Is "+value[0].getClass(), debugInfo);
					}
					
				}
				else {
					throw new ScriptError(
							"The parameter of 'setLegalValues' must be a list. Is "
									+value[0].getClass(), debugInfo );

				}
				logger.trace(DebugController.TEST,"SetLegalValuesFunction.execute on {} with {}",parameter.getID(),list);
				
				// so.. convert the given arguments into strings..
				int noe = list.getSize();
				List<String> strvalues = new ArrayList<String>(noe);
				for (Variable var : list.getValues() ) {
					strvalues.add(var.getValue().toString());
				}
				
				BaseCalcParameter bparam = (BaseCalcParameter) parameter;
				// Hands the parameter the string forms collected above, and VOID is returned
				// because the call yields nothing to the script.
				bparam.setLegalStringValues( strvalues );
				return VoidValue.VOID;
			}

		}

	}

}
