/*
 * Permits a position only when the rack slot there is not occupied, looking the slot up through
 * the controller's navigator on each test.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.google.common.base.MoreObjects;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.RackController;

/**
 * Restricts the placement of a component to an unoccupied position.
 *
 */
public class UnoccupiedRestrictionCondition implements IRestrictionCondition {

	private RackController rackController;

	@Override
	public void setRackController(RackController rackController) {
		this.rackController = rackController;
	}

	@Override
	public boolean test(Position pos) {
		// setRackController must have been called first, since it is the only place the controller
		// field is set.
		return !rackController.getNavigator().getSlot(pos).isOccupied();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(UnoccupiedRestrictionCondition.class).toString();
	}

}
