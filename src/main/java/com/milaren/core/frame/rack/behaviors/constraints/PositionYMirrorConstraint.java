package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.state.StateVar;

/**
 * Mirrors the source onto the Y position (row) of the target.
 */
public class PositionYMirrorConstraint extends AbstractRackMirrorConstraint {

	public PositionYMirrorConstraint(StateVar source) {
		super(source);
	}

	@Override
	public StateVar getTargetStateVar(ComponentState comp) {
		return getRackController().getPosYVar(comp);
	}
}
