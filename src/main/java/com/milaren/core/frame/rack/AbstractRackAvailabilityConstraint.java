package com.milaren.core.frame.rack;

import com.milaren.core.api.StateValue;
import com.milaren.core.frame.FrameConstraint;
import com.milaren.core.frame.FrameController;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.StateVar;

import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractRackAvailabilityConstraint extends FrameConstraint<StateVar> {
    public AbstractRackAvailabilityConstraint(FrameController owner, StateVar var) {
        super(owner, var);
    }

    /**
     * Remove elements from the set of availability values, which are lower than
     * the given threshold. This is to make sure that availability does not go
     * lower than needed based on rack content.
     *
     * @param values
     *            The set of variable values to filter.
     * @param lastLegalValue
     *            The last legal value
     */
    void removeIllegalValues(StateValueSet values, int lastLegalValue) {
        // Each value is parsed from its string form, so every value in the set must be an integer
        // string or this throws NumberFormatException.
        List<StateValue> legalValues = values.getList().stream()
                .filter(value -> Integer.parseInt(value.toString()) >= lastLegalValue)
                .collect(Collectors.toList());

        // The set is narrowed in place; callers see the filtered values through the same object
        // they passed in.
        values.intersection(legalValues);
    }
}
