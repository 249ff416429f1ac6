package com.milaren.core.state.custom;

import com.milaren.core.proto.StateData;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVector;

/**
 * A control whose value is a component picked by the user.
 */
public class PickComponentControl extends BaseControl {

	public PickComponentControl(StateVector state, StateData data) {
		super(state, data);
	}

	@Override
	public StateConstants.ValueType getFixedValueType() {
		return StateConstants.ValueType.VAL_COMPONENT;
	}
}
