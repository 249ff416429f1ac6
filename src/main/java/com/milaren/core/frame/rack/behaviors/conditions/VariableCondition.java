/*
 * Compares an integer state variable on each tested component against a fixed number, using one of
 * four operators. setUp registers the variable id with the controller's variable change dispatcher
 * and cleanUp removes it, so each setUp needs a matching cleanUp.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.ComponentState;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.value.StateValueUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariableCondition extends AbstractCondition {

	public enum Operator {
		EQUAL_TO, DIFFERENT_FROM, LESS_THAN, GREATER_THAN
	}

	private static final Logger logger = LoggerFactory.getLogger(VariableCondition.class);

	private String varId;

	private int value;

	private Operator operator;

	public VariableCondition(String varId, Operator op, int value) {
		this.varId = varId;
		this.value = value;
		this.operator = op;
	}
	
	@Override
	public void setUp() {
		getRackController().getVariableChangeEventDispatcher().addVariable(varId);
	}
	
	@Override
	public void cleanUp() {
		getRackController().getVariableChangeEventDispatcher().removeVariable(varId);
	}

	@Override
	public boolean test(ComponentState comp) {
		// A missing variable, a non-integer value type or an unmatched operator all end in false.
		StateControl var = comp.getStateVector().getControl(varId);
		if (var != null) {
			if (var.getValueType() != StateConstants.ValueType.VAL_INTEGER) {
				logger.error("Value type of var '{}' on component '{}' is not integer.", varId, comp.getID());
			} else {
				StateConstants.ValueType type = var.getValueType();
				if (type.isNumber()) {
					int val = StateValueUtils.getInt(var.getValue());

					// Example: LESS_THAN with value 5 gives 3 < 5, true, for a variable holding 3,
					// and false for one holding 5.
					switch (operator) {
						case EQUAL_TO:
							return val == value;
						case DIFFERENT_FROM:
							return val != value;
						case GREATER_THAN:
							return val > value;
						case LESS_THAN:
							return val < value;
						default:
							logger.error("Operator not implemented: {}", operator);
							break;
					}
				}
			}
		} else {
			logger.trace("No var with id '{}' on '{}'", varId, comp);
		}
		return false;
	}

	@Override
	public String toString() {
		return "IntegerVarCondition [varId=" + varId + ", value=" + value + ", " + "operator=" + operator + "]";
	}

}
