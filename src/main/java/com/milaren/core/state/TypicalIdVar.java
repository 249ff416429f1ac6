package com.milaren.core.state;

import com.milaren.core.proto.StateData;

/**
 * The variable of a member that holds the id of the typical it was made from.
 */
public class TypicalIdVar extends StateVar {

	public TypicalIdVar(StateVector state, StateData data) {
		super(state, data);
	}

	@Override
	public StateConstants.ValueType getFixedValueType() {
		return StateConstants.ValueType.VAL_STRING;
	}
}
