/*
 * Saves a component's delete mode as per-component data and sets it to 2 while established.
 * unestablish restores the saved mode, so it must follow establish.
 */
package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;

public class PreventDeletionConstraint extends AbstractConstraint {

	@Override
	public void establish(ComponentState comp) {
		setConstraintData(comp, comp.getDeleteMode());
		comp.setDeleteMode(2);
	}

	@Override
	public void unestablish(ComponentState comp) {
		int oldDeleteMode = getConstraintData(comp);
		comp.setDeleteMode(oldDeleteMode);
	}

	@Override
	public String toString() {
		return "PreventDeletionConstraint []";
	}

}
