package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.RackDependant;

/**
 * A constraint that a rack behavior puts on a component while its condition holds.
 */
public interface IConstraint extends RackDependant {

	/** Puts the constraint on the component. */
	public void establish(ComponentState comp);

	/** Takes the constraint off the component again. */
	public void unestablish(ComponentState comp);
}
