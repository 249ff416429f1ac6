package com.milaren.core;

import com.milaren.core.api.StateValue;
import com.milaren.core.constants.ControlType;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVector;

/**
 * A control of a component that shows (true) or hides (false) one of its zones.
 */
public class ZoneControl extends BaseControl {

	private final Zone zone;

	public ZoneControl(StateVector state, StateData data, Zone zone) {
		super(state, data);
		this.zone = zone;
	}

	/**
	 * @return the state data of a zone control: a boolean control, false at first
	 */
	public static StateData getDefaultData(String id, String name) {
		StateData data = new StateData(id, name, StateConstants.ElementType.ET_CONTROL);
		data.setValueType(StateConstants.ValueType.VAL_BOOLEAN);
		data.setControlType(ControlType.ZONE);
		data.setDefaultValue(StateValue.FALSE.getID());
		return data;
	}

	@Override
	public StateConstants.ValueType getFixedValueType() {
		return StateConstants.ValueType.VAL_BOOLEAN;
	}

	@Override
	public boolean processChange() {
		zone.setShown(getValue() == StateValue.TRUE || StateValue.TRUE.getID().equals(getValue().getID()));
		return true;
	}

	public Zone getZone() {
		return zone;
	}
}
