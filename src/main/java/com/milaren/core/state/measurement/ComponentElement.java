package com.milaren.core.state.measurement;

import com.milaren.core.api.BaseComponent;

/**
 * The component a measurement point belongs to, by its id.
 */
public class ComponentElement extends MeasurementElement {

	public ComponentElement(BaseComponent component) {
		super(component.getID());
	}

	public ComponentElement(String componentId) {
		super(componentId);
	}
}
