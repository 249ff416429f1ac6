package com.milaren.core.frame;

import com.milaren.core.ComponentState;

/**
 * The tube frame of a component.
 */
public class TubeController extends FrameController {

	private final ComponentState owner;
	private final TubeControllerData data;

	public TubeController(ComponentState owner, TubeControllerData data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public String getID() {
		return data.getID();
	}

	@Override
	public FrameControllerData.FrameControllerType getFrameType() {
		return FrameControllerData.FrameControllerType.TUBE;
	}

	@Override
	public void updateFrameComponent() {
	}

	@Override
	public boolean finish() {
		return true;
	}

	public ComponentState getOwner() {
		return owner;
	}
}
