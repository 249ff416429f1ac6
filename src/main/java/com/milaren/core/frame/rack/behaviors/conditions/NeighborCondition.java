package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Role;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.RackNavigator;
import com.milaren.core.frame.rack.Range2D;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * True if a condition is true for a component occupying a neighbor slot of the component.
 */
public class NeighborCondition extends AbstractCondition {
	/**
	 * Only the ANY border is ever used, because the other constructor always throws.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NeighborCondition.class);

	private final ICondition condition;
	private Collection<NeighborBorder> borders;

	// Neighbor borders
	public static enum NeighborBorder {
		/**
		 * Any border of the component.
		 */
		ANY,
		/**
		 * A border on top of the component.
		 */
		ABOVE,
		/**
		 * A border below the component.
		 */
		BELOW,
		/**
		 * A border to the left of the component.
		 */
		LEFT,
		/**
		 * A border to the right of the component.
		 */
		RIGHT
	}

	/**
	 * This condition will check if any neighbor is <i>anywhere</i> around the component.
	 */
	public NeighborCondition(ICondition condition) {
		this.condition = condition;
		this.borders = Arrays.asList(NeighborBorder.ANY);
	}

	/**
	 * Not supported; always throws.
	 */
	public NeighborCondition(ICondition condition, NeighborBorder... borders) throws Exception {
		// Always throws, so borders can only be ANY.
		throw new Exception("Don't use this constructor");
	}

	/**
	 * Returns true if the <tt>condition</tt> matches <i>any</i> neighbor to the component.
	 */
	@Override
	public boolean test(ComponentState comp) {
		// Get slots of the component
		RackElement elm = getRackController().getRackElement(comp);
		// Borders are not consulted; all four sides are always checked, above first.
		RackNavigator nav = getRackController().getNavigator();
		Range2D<Rack.Slot> slots = nav.getRange(elm);

		// Test neighbors above
		for (Rack.Slot s : slots.firstRow()) {
			if (testSlot(nav.slotAbove(s))) {
				return true;
			}
		}

		// Test neighbors below
		for (Rack.Slot s : slots.lastRow()) {
			if (testSlot(nav.slotBelow(s))) {
				return true;
			}
		}

		// Test neighbors to the left
		for (Rack.Slot s : slots.firstCol()) {
			if (testSlot(nav.slotLeft(s))) {
				return true;
			}
		}

		// Test neighbors to the right
		for (Rack.Slot s : slots.lastCol()) {
			if (testSlot(nav.slotRight(s))) {
				return true;
			}
		}

		return false;
	}

	private boolean testSlot(Rack.Slot s) {
		// A null neighbor, such as past the rack edge, counts as not matching.
		if (s != null) {
			for (Role r : s.occupations()) {
				// Every occupying component is tested; one match is enough.
				ComponentState c = (ComponentState) r.getComponentValue();
				if (c != null) {
					if (condition.test(c)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "NeighborCondition [condition=" + condition + ", borders=" + borders + "]";
	}
}
