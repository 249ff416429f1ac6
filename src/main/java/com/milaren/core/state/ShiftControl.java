package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.StateData;

import java.util.List;

/**
 * A control that steps the variable it controls through its legal values.
 */
public class ShiftControl extends SingleControl {

	public ShiftControl(StateVector state, StateData data) {
		super(state, data);
	}

	/**
	 * Sets the legal value the given number of steps after (or, negative, before) the current one; the steps
	 * stop at the first and the last legal value.
	 *
	 * @return false if there is no value to step to
	 */
	public boolean shift(int steps) {
		BaseControl target = getControllee();
		if (target == null)
			return false;
		List<StateValue> legals = target.getLegalValues();
		if (legals.isEmpty())
			return false;
		int index = legals.indexOf(target.getValue());
		int next = index < 0 ? (steps > 0 ? 0 : legals.size() - 1) : Math.max(0, Math.min(legals.size() - 1, index + steps));
		if (next == index)
			return false;
		return target.setValue(legals.get(next));
	}
}
