package com.milaren.visual.debug;

import com.milaren.visual.component.VisualComponent;

/**
 * The debug visual of a geometry unit, hidden until shown.
 */
public class VisualGeoUnit {

	private final VisualComponent visualComponent;

	public VisualGeoUnit(VisualComponent visualComponent) {
		this.visualComponent = visualComponent;
	}

	public void show(boolean flag) {
		visualComponent.show(flag);
	}

	public void cleanUp() {
		visualComponent.cleanUp();
	}
}
