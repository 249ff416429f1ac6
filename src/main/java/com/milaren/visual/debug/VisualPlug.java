package com.milaren.visual.debug;

import com.milaren.visual.component.VisualComponent;

/**
 * The debug visual of a plug, hidden until shown.
 */
public class VisualPlug {

	private final VisualComponent visualComponent;

	public VisualPlug(VisualComponent visualComponent) {
		this.visualComponent = visualComponent;
	}

	public void show(boolean flag) {
		visualComponent.show(flag);
	}

	public void cleanUp() {
		visualComponent.cleanUp();
	}
}
