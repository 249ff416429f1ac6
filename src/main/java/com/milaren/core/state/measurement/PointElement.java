package com.milaren.core.state.measurement;

/**
 * A measurement point of a component, by its id.
 */
public class PointElement extends MeasurementElement {

	public PointElement(String pointId) {
		super(pointId);
	}
}
