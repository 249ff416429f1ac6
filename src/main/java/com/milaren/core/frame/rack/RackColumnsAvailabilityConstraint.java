/*
 * Narrows the legal values of the columns-availability variable so that the rack cannot be given
 * fewer columns than its content uses. filterLegalValues checks the domain from its largest count
 * downward. It stops at the first count whose column holds an occupied slot, and the shared filter
 * then keeps only the values at or above that count.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackColumnsAvailabilityConstraint extends AbstractRackAvailabilityConstraint {
    private static final Logger logger = LoggerFactory.getLogger(RackColumnsAvailabilityConstraint.class);

    private Rack rack;
    private RackController rackController;

    public RackColumnsAvailabilityConstraint(RackController rackController, StateVar availability) {
        super(rackController, availability);
        this.rackController = rackController;
        this.rack = rackController.getRack();
    }

    /** {@inheritDoc} */
    @Override
    public void filterLegalValues(StateValueSet values) {
        // A non-discrete value set is logged and left unchanged.
        if (!values.isDiscrete()) {
            logger.error("Non-discrete legalvalues on : {}", getVar());
            return;
        }

        // Finds the highest column number in the domain whose column holds an occupied slot; fewer columns are not legal.
        List<Integer> sortedNumberOfColumnsDomain = StateValueUtils.getIntegerValues(values);
        RackNavigator navigator = rackController.getNavigator();
        int numberOfColumns = 0;
        // For a domain of 1 to 4 where column 3 has an occupied slot and column 4 has none, the
        // loop stops at 3, so 3 and 4 stay legal. If no column is occupied, the loop ends at the
        // smallest value and nothing is removed.
        find: for (int index = sortedNumberOfColumnsDomain.size() - 1; index >= 0; index--) {
            numberOfColumns = sortedNumberOfColumnsDomain.get(index);
            for (int row = 1; row <= rack.getRowCount(); row++) {
                Rack.Slot slot = navigator.getSlot(numberOfColumns, row);
                if (slot.isOccupied()) {
                    break find;
                }
            }
        }

        removeIllegalValues(values, numberOfColumns);
    }
}
