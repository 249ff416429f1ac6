package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.state.StateVar;

/**
 * Mirrors the source onto the X position (column) of the target.
 */
public class PositionXMirrorConstraint extends AbstractRackMirrorConstraint {

	public PositionXMirrorConstraint(StateVar source) {
		super(source);
	}

	@Override
	public StateVar getTargetStateVar(ComponentState comp) {
		return getRackController().getPosXVar(comp);
	}
}
