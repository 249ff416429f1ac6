/*
 * Decides whether a component touches one edge of the rack. It takes the navigator's full range,
 * cuts out the edge row or column that the anchor names, and scans the component's own slot range
 * for any shared slot. The rack controller comes from the superclass, so it must be available
 * before test is called.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.RackNavigator;
import com.milaren.core.frame.rack.Range2D;
import com.milaren.core.frame.rack.behaviors.Anchor;

/**
 * A condition that is satisfied when the component occupies at least one slot
 * on the given edge of the rack's range.
 */
public class RackAnchorCondition extends AbstractCondition {

	private Anchor anchor;

	public RackAnchorCondition(Anchor anchor) {
		this.anchor = anchor;
	}

	@Override
	public boolean test(ComponentState comp) {
		RackNavigator navigator = getRackController().getNavigator();
		Range2D<Rack.Slot> anchorSlots = getAnchorSlots(anchor, navigator.getRange());
		RackElement rackElement = getRackController().getRackElement(comp);
		Range2D<Rack.Slot> componentRange = navigator.getRange(rackElement);
		// Returns on the first shared slot, and an empty component range gives false. Example:
		// with anchor LEFT, a component spanning the rack's first two columns matches on its first
		// slot.
		for (Rack.Slot slot : componentRange) {
			if (anchorSlots.contains(slot)) {
				return true;
			}
		}
		return false;
	}

	private Range2D<Rack.Slot> getAnchorSlots(Anchor rackAnchor, Range2D<Rack.Slot> slots) {
		Range2D<Rack.Slot> range;
		switch (rackAnchor) {
			case BOTTOM:
				range = slots.lastRow();
				break;
			case LEFT:
				range = slots.firstCol();
				break;
			case RIGHT:
				range = slots.lastCol();
				break;
			case TOP:
			// Any anchor other than BOTTOM, LEFT or RIGHT falls through to the first row.
			default:
				range = slots.firstRow();
				break;
		}
		return range;
	}

	@Override
	public String toString() {
		return "AnchorCondition [anchor=" + anchor + "]";
	}

}
