package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.Axis;
import com.milaren.core.state.StateVar;

/**
 * Mirrors the source onto the visual width of the target.
 *
 */
public class WidthMirrorConstraint extends AbstractRackMirrorConstraint {

	public WidthMirrorConstraint(StateVar source) {
		super(source);
	}

	/**
	 * Targets the component's visual size variable on the X axis.
	 */
	@Override
	public StateVar getTargetStateVar(ComponentState comp) {
		return getRackController().getSizeHelper().getVisualSizeVar(comp, Axis.X);
	}

}
