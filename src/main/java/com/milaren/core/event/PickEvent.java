package com.milaren.core.event;

import com.milaren.core.api.BaseComponent;

/**
 * A component, sensor or plug was picked, hovered or dragged.
 */
public class PickEvent {

	private final PickType type;
	private final BaseComponent component;
	private final String sensorID;

	/**
	 * @param sensorID
	 *            the id of the picked sensor, plug or cursor, or the component id
	 */
	public PickEvent(PickType type, BaseComponent component, String sensorID) {
		this.type = type;
		this.component = component;
		this.sensorID = sensorID;
	}

	public PickType getType() {
		return type;
	}

	public BaseComponent getComponent() {
		return component;
	}

	public String getSensorID() {
		return sensorID;
	}

	@Override
	public String toString() {
		return "PickEvent(" + type + ", " + component + ", " + sensorID + ")";
	}
}
