package com.milaren.core.event;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;

/**
 * A change of a state variable: its value or its status changed, or a constraint failed while
 * setting it.
 */
public class StateEvent {

	public enum StateEventType {
		VALUE_CHANGE, STATUS_CHANGE, CONSTRAINT_FAILED
	}

	private final StateEventType eventType;
	private final BaseComponent component;
	private final StateControl control;
	private final String message;

	public StateEvent(StateEventType eventType, BaseComponent component, StateControl control, String message) {
		this.eventType = eventType;
		this.component = component;
		this.control = control;
		this.message = message;
	}

	public StateEventType getEventType() {
		return eventType;
	}

	/**
	 * @return the owner of the variable
	 */
	public BaseComponent getComponent() {
		return component;
	}

	/**
	 * @return the variable that changed
	 */
	public StateControl getControl() {
		return control;
	}

	/**
	 * @return the cause of a failed constraint, or null
	 */
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "StateEvent(" + eventType + ", " + component + ", " + control + ")";
	}
}
