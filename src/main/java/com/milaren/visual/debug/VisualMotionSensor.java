package com.milaren.visual.debug;

import com.milaren.visual.component.VisualComponent;

/**
 * The debug visual of a motion sensor, hidden until shown.
 */
public class VisualMotionSensor {

	private final VisualComponent visualComponent;

	public VisualMotionSensor(VisualComponent visualComponent) {
		this.visualComponent = visualComponent;
	}

	public void show(boolean flag) {
		visualComponent.show(flag);
	}

	public void cleanUp() {
		visualComponent.cleanUp();
	}
}
