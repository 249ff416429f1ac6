/*
 * Narrows the rack's row-count variable, using occupancy. Scanning candidate counts from the end
 * of the list, it stops at the first count whose last row has an occupied slot in any column. That
 * count goes to the base class's removeIllegalValues.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.frame.rack.Rack.Slot;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackRowsAvailabilityConstraint extends AbstractRackAvailabilityConstraint {
	private final static Logger logger = LoggerFactory.getLogger(RackRowsAvailabilityConstraint.class);
	private Rack rack;
	private RackController rackController;

	public RackRowsAvailabilityConstraint(RackController rackController, StateVar availability) {
		super(rackController, availability);
		this.rackController = rackController;
		rack = rackController.getRack();
	}

	@Override
	public void filterLegalValues(StateValueSet values) {
		// A non-discrete set is logged and left unfiltered.
		if (!values.isDiscrete()) {
			logger.error("Non-discrete legalvalues on : {}", getVar());
			return;
		}
		List<Integer> sortedNumberOfRowsDomain = StateValueUtils.getIntegerValues(values);
		RackNavigator navigator = rackController.getNavigator();
		// Stays 0 for an empty domain; if no tested row is occupied, it ends as the first list
		// value.
		int numberOfRows = 0;
		// find the highest row count whose last row is occupied in some column
		outer:
		for (int i = sortedNumberOfRowsDomain.size() - 1; i >= 0; i--) {
			// Example: domain [4, 6, 8], row 8 empty and row 6 occupied in some column gives 6.
			numberOfRows = sortedNumberOfRowsDomain.get(i);
			for (int column = 1; column <= rack.getColumnCount(); column++) {
				Slot slot = navigator.getSlot(column, numberOfRows);
				if (slot.isOccupied()) {
					break outer;
				}
			}
		}
		removeIllegalValues(values, numberOfRows);
	}

}
