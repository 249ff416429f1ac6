package com.milaren.core.state.measurement;

/**
 * A measurement plane, by its id.
 */
public class PlaneElement extends MeasurementElement {

	public PlaneElement(String planeId) {
		super(planeId);
	}
}
