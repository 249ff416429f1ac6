package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.StateData;

import java.util.List;

/**
 * A control whose domain is the legal values of the variable it controls, e.g. the free positions of a rack element.
 */
public class LegalFilterControl extends SingleControl {

	public LegalFilterControl(StateVector state, StateData data) {
		super(state, data);
	}

	@Override
	public StateConstants.ValueType getValueType() {
		BaseControl target = getControllee();
		return target == null ? super.getValueType() : target.getValueType();
	}

	@Override
	public List<StateValue> getDomain() {
		return getLegalValues();
	}
}
