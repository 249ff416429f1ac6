package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.Axis;
import com.milaren.core.state.StateVar;

/**
 * Mirrors the source onto the visual height of the target.
 *
 */
public class HeightMirrorConstraint extends AbstractRackMirrorConstraint {

	public HeightMirrorConstraint(StateVar source) {
		super(source);
	}

	/**
	 * Targets the component's visual size variable on the Y axis.
	 */
	@Override
	public StateVar getTargetStateVar(ComponentState comp) {
		return getRackController().getSizeHelper().getVisualSizeVar(comp, Axis.Y);
	}

}
