/*
 * Collects what the reader finds in a component type's stateset tag: state elements, rule systems,
 * touch sensors and frame controllers, each in its own list in the order it was added. Callers
 * fill it through the add methods and read it through getters that return read-only views.
 */
package com.milaren.core.proto;

import com.milaren.core.frame.FrameControllerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The state of a component type: its state elements, its rule systems, its touch sensors and its
 * frame controllers.
 */
public class StateSetData extends Proto {

	/**
	 * The four lists change only through the add methods, and duplicates are kept as added.
	 */
	private final List<StateData> states = new ArrayList<StateData>();
	private final List<ConstraintSetData> constraintSets = new ArrayList<ConstraintSetData>();
	private final List<TouchSensorData> sensors = new ArrayList<TouchSensorData>();
	private final List<FrameControllerData> frameControllers = new ArrayList<FrameControllerData>();

	public StateSetData(String id) {
		super(id, TYPE_STATESET);
	}

	public void addState(StateData state) {
		states.add(state);
	}

	public List<StateData> getStates() {
		// This is a view, not a copy: later additions show through it, and changing it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(states);
	}

	public void addConstraintSet(ConstraintSetData set) {
		constraintSets.add(set);
	}

	public List<ConstraintSetData> getConstraintSets() {
		return Collections.unmodifiableList(constraintSets);
	}

	public void addSensor(TouchSensorData sensor) {
		sensors.add(sensor);
	}

	public List<TouchSensorData> getSensors() {
		return Collections.unmodifiableList(sensors);
	}

	public void addFrameController(FrameControllerData data) {
		frameControllers.add(data);
	}

	public List<FrameControllerData> getFrameControllers() {
		return Collections.unmodifiableList(frameControllers);
	}
}
