/*
 * Condition that gets the component's slot range from the RackController's navigator and checks
 * that each slot just beyond the chosen border is empty according to RackValidator. Only the edge
 * row or column facing that border is scanned, and the first neighbour that is not empty ends the
 * test with false.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.google.common.base.MoreObjects;
import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.RackNavigator;
import com.milaren.core.frame.rack.RackValidator;
import com.milaren.core.frame.rack.Range2D;
import com.milaren.core.frame.rack.behaviors.Border;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tests that the neighbour slots on the specified border are all empty.
 * Slots that are not on the border are not tested.
 */
public class EmptyNeighborRangeCondition extends AbstractCondition {
	private static final Logger logger = LoggerFactory.getLogger(EmptyNeighborRangeCondition.class);

	// Tested border
	private Border border;

	public EmptyNeighborRangeCondition(Border border) {
		this.border = border;
	}

	@Override
	public boolean test(ComponentState comp) {
		RackElement elm = getRackController().getRackElement(comp);
		RackNavigator nav = getNavigator();
		Range2D<Rack.Slot> slots = nav.getRange(elm);

		switch (border) {
		case ABOVE:
			// For a component two rows tall and three columns wide, this checks the three slots
			// directly above its top row; the lower row is not looked at.
			for (Rack.Slot s : slots.firstRow()) {
				if (!RackValidator.isEmptySlot(nav.slotAbove(s))) {
					return false;
				}
			}
			break;
		case BELOW:
			for (Rack.Slot s : slots.lastRow()) {
				if (!RackValidator.isEmptySlot(nav.slotBelow(s))) {
					return false;
				}
			}
			break;
		case LEFT:
			for (Rack.Slot s : slots.firstCol()) {
				if (!RackValidator.isEmptySlot(nav.slotLeft(s))) {
					return false;
				}
			}
			break;
		case RIGHT:
			for (Rack.Slot s : slots.lastCol()) {
				if (!RackValidator.isEmptySlot(nav.slotRight(s))) {
					return false;
				}
			}
			break;
		default:
			logger.error("Unsupported border: {}", border);
		}

		// Reached when no tested neighbour was occupied, which includes an edge row or column with
		// no slots.
		return true;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(EmptyNeighborRangeCondition.class)
				.add("border", border).toString();
	}

}
