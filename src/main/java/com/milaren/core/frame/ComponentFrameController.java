package com.milaren.core.frame;

import com.milaren.core.ComponentState;

/**
 * A frame controller of one component, set up from its model data, that needs no updating or
 * releasing of its own (a line, a tube).
 */
public abstract class ComponentFrameController<D extends FrameControllerData> extends FrameController {

	protected final ComponentState owner;
	protected final D data;

	protected ComponentFrameController(ComponentState owner, D data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public String getID() {
		return data.getID();
	}

	@Override
	public FrameControllerData.FrameControllerType getFrameType() {
		return data.getFrameType();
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
