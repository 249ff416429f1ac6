package com.milaren.visual.sensor;

import com.milaren.core.api.StateValue;
import com.milaren.core.constants.ControlType;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.TouchSensorData;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVector;

/**
 * The control of a touch sensor in its component's state, named by the sensor's id: a boolean
 * the rules set to true to show the sensor in its error colour.
 */
public class SensorControl extends BaseControl {

	private final TouchSensor sensor;

	public SensorControl(StateVector state, TouchSensorData data, TouchSensor sensor) {
		super(state, defaultData(data.getID()));
		this.sensor = sensor;
	}

	private static StateData defaultData(String id) {
		StateData data = new StateData(id, id, StateConstants.ElementType.ET_CONTROL);
		data.setValueType(StateConstants.ValueType.VAL_BOOLEAN);
		data.setControlType(ControlType.SENSOR);
		data.setDefaultValue(StateValue.FALSE.getID());
		return data;
	}

	@Override
	public StateConstants.ValueType getFixedValueType() {
		return StateConstants.ValueType.VAL_BOOLEAN;
	}

	@Override
	public boolean processChange() {
		sensor.showError(StateValue.TRUE.getID().equals(getValue().getID()));
		return true;
	}
}
