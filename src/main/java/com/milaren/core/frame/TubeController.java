package com.milaren.core.frame;

import com.milaren.core.ComponentState;

/**
 * The tube frame of a component.
 */
public class TubeController extends ComponentFrameController<TubeControllerData> {

	public TubeController(ComponentState owner, TubeControllerData data) {
		super(owner, data);
	}
}
