package com.milaren.core.state.measurement;

import com.milaren.core.proto.StateData;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVector;

/**
 * Holds a {@link StaticMeasurement} in the state vector of its component, so it is found by id
 * as a control of type MEASUREMENT.
 */
public class StaticMeasurementControl extends BaseControl {

	private final StaticMeasurement measurement;

	public StaticMeasurementControl(StateVector state, StateData data, StaticMeasurement measurement) {
		super(state, data);
		this.measurement = measurement;
	}

	public StaticMeasurement getMeasurement() {
		return measurement;
	}

	@Override
	public StateConstants.ValueType getFixedValueType() {
		return StateConstants.ValueType.VAL_FLOAT;
	}
}
