/*
 * Sorts state values with all numbers first, ordered by their double value, and the rest after
 * them by id; the descending form negates each result.
 */
package com.milaren.core.state.value;

import com.milaren.core.api.StateValue;

import java.util.Comparator;

/**
 * Orders state values: numbers by value and before other values, other values by id.
 */
public class StateValueComparator implements Comparator<StateValue> {

	private final boolean ascending;

	public StateValueComparator() {
		this(true);
	}

	public StateValueComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(StateValue v1, StateValue v2) {
		int result;
		boolean n1 = StateValueUtils.isNumber(v1);
		boolean n2 = StateValueUtils.isNumber(v2);
		if (n1 && n2)
			result = Double.compare(StateValueUtils.getDouble(v1), StateValueUtils.getDouble(v2));
		else if (n1)
			result = -1;
		else if (n2)
			result = 1;
		else
			result = v1.getID().compareTo(v2.getID());
		// Negating flips every case, so a number against a string gives -1 ascending and 1
		// descending.
		return ascending ? result : -result;
	}
}
