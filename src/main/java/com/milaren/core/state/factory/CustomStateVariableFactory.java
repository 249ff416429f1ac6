package com.milaren.core.state.factory;

import com.milaren.core.proto.StateData;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.ShiftControl;
import com.milaren.core.state.StateVectorRules;
import com.milaren.core.state.TypicalIdVar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the custom variables and controls of a state vector; the kind is the constant "type" of their supdata.
 */
public abstract class CustomStateVariableFactory {

	private static final Logger logger = LoggerFactory.getLogger(CustomStateVariableFactory.class);

	private static final String CONSTANT_TYPE = "type";

	private final StateVectorRules state;

	protected CustomStateVariableFactory(StateVectorRules state) {
		this.state = state;
	}

	protected StateVectorRules getState() {
		return state;
	}

	/**
	 * @return the custom element, or null if its kind is unknown
	 */
	public BaseControl create(StateData data) {
		String type = data.hasSupData() && data.getSupData().existConstant(CONSTANT_TYPE) ?
				data.getSupData().getConstantValue(CONSTANT_TYPE).toLowerCase() : "";
		BaseControl element = create(type, data);
		if (element == null)
			logger.error("unknown custom type '{}' of '{}'", type, data.getID());
		return element;
	}

	protected BaseControl create(String type, StateData data) {
		switch (type) {
			case "shift":
				return new ShiftControl(state, data);
			case "typicalid":
				return new TypicalIdVar(state, data);
			default:
				return null;
		}
	}
}
