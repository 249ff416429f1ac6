package com.milaren.core.frame.rack.behaviors.actions;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.RackNavigator;
import com.milaren.core.frame.rack.Range2D;
import com.milaren.core.frame.rack.behaviors.Border;
import com.milaren.util.debug.DebugController;

import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inserts a component into the free slot next to a given border of the executing component.
 */
public class InsertAction extends AbstractAction {
	private static final Logger logger = LoggerFactory.getLogger(InsertAction.class);

	private final Border border;
	private final String component;

	/**
	 * This constructor of {@link InsertAction} will insert the specified
	 * component type.
	 *
	 * @param border
	 *            specifies relative location of the new component compared to
	 *            this component.
	 * @param component
	 *            ID of the component to insert.
	 */
	public InsertAction(Border border, String component) {
		this.border = border;
		this.component = component;
	}

	/**
	 * Inserts component(s) on a border of this component.
	 */
	@Override
	public void execute(ComponentState comp) {
		// Needs setRackController to have been called; otherwise the controller here is null.
		RackElement thisElement = getRackController().getRackElement(comp);
		Rack.Slot slot = getInsertionSlot(thisElement);

		if (slot != null) {
			String compId = getInsertionComponent(thisElement, slot);
			if (compId != null) {
				// Nothing is inserted when either the slot or a legal component is missing; both
				// cases only log.
				setComponent(slot, compId);
			} else {
				logger.warn("Found no component to insert in slot " + slot);
			}
		} else {
			logger.warn("Could not insert component at border '" + border + "' because there was no slot");
		}
	}

	/**
	 * Sets the roles value to a component.
	 * @param slot
	 * @param compId
	 */
	private void setComponent(Rack.Slot slot, String compId) {
		// The old value is read before the overwrite so a replaced component can be reported.
		Component old = slot.getRole().getComponentValue();
		slot.getRole().setValue(compId);
		if (old != null) {
			Component neww = slot.getRole().getComponentValue();
			logger.warn("Setting value of role in slot " + slot + " where old value was not NONE. Old: " + old + ", new: " + neww);
		}
	}

	/**
	 * Returns ID of the component to insert.
	 */
	protected String getInsertionComponent(RackElement source, Rack.Slot insertionSlot) {
		// A null or illegal component id yields null rather than setting an invalid value.
		String comp = insertionSlot.getRole().isLegalValue(component) ? component : null;
		logger.trace("Insertion component is: " + component);
		return comp;
	}

	/**
	 * Returns a slot on the specified border. If multiple are available it is
	 * the slot at the lowest index.
	 */
	protected Rack.Slot getInsertionSlot(RackElement elm) {
		RackNavigator nav = getRackController().getNavigator();
		Range2D<Rack.Slot> elmRange = nav.getRange(elm);

		Rack.Slot slot = null;
		// Each case starts from the corner slot nearest the border and steps just outside the
		// element.
		switch (border) {
		case ABOVE:
			slot = elmRange.firstRow().firstCol().get(0, 0);
			// Steps up by the element's own height, not by one row; for a height of 2 the slot is
			// two rows above the top-left slot.
			slot = nav.deltaSlot(slot, 0, -elm.getSize().height());
			break;
		case BELOW:
			slot = elmRange.lastRow().firstCol().get(0, 0);
			// Below and right step only one slot from the last row or column, unlike above and
			// left.
			slot = nav.slotBelow(slot);
			break;
		case LEFT:
			slot = elmRange.firstRow().firstCol().get(0, 0);
			// Steps left by the element's own width from the top-left slot.
			slot = nav.deltaSlot(slot, -elm.getSize().width(), 0);
			break;
		case RIGHT:
			slot = elmRange.firstRow().lastCol().get(0, 0);
			slot = nav.slotRight(slot);
			break;
		// Any other border leaves slot null, so nothing is inserted.
		default:
			logger.error("Unsupported border: " + border);
		}

		// Check insertion slot
		if (slot != null) {
			// Availability is checked before occupation; either one discards the slot.
			if (!slot.isAvailable()) {
				slot = null;
				logger.warn("Found insertion slot but it was not available - discarding found slot.");
			} else if (slot.isOccupied()) {
				slot = null;
				logger.warn("Found insertion slot but it was occupied - discarding found slot.");
			}
		}


		if (slot == null) {
			logger.warn("Did not find an insertion slot.");
		} else {
			logger.debug("Insertion slot is: " + slot);
		}
		return slot;
	}

	/**
	 * Maps each alignment to the borders it can be used with; left/right edges pair with
	 * above/below and top/bottom with left/right.
	 */
	private static enum Alignment {
		TOP(Border.LEFT, Border.RIGHT),
		BOTTOM(Border.LEFT, Border.RIGHT),
		LEFT(Border.ABOVE, Border.BELOW),
		RIGHT(Border.ABOVE, Border.BELOW);

		private final Collection<Border> compatibleBorders;

		private Alignment(Border... compatibleBorders) {
			this.compatibleBorders = Arrays.asList(compatibleBorders);
		}

		public boolean isCompatible(Border border) {
			return compatibleBorders.contains(border);
		}

		/**
		 * Returns this alignment if it is compatible with the border,
		 * otherwise returns the first compatible alignment.
		 */
		public Alignment getCompatible(Border border) {
			if (isCompatible(border)) {
				return this;
			} else {
				// Returns the first compatible alignment in declaration order, falling back to
				// RIGHT only if none matches.
				for (Alignment a : Alignment.values()) {
					if (a.compatibleBorders.contains(border)) {
						return a;
					}
				}
				logger.error(DebugController.DEV, "Failed finding compatible alignment.");
				return Alignment.RIGHT;
			}
		}
	}

	@Override
	public String toString() {
		return "InsertAction [" +
				"border=" + border +
				", component=" + component +
				"]";
	}

}
