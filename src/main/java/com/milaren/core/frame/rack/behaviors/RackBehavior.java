package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.RackController;

/**
 * A behavior of a rack: a condition with what follows when it holds (a restriction of the
 * placeable components, a constraint, or an action). Kept by the {@link BehaviorManager}.
 */
public abstract class RackBehavior {

	/** Hands the rack controller to the parts of the behavior. */
	abstract void setRackController(RackController rackController);
}
