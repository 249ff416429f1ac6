package com.milaren.core.state.legal;

import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the values that can be inserted through a control.
 */
public abstract class LegalFinder {

	/**
	 * @return the insertable values of the control (by its id)
	 */
	public abstract LegalMap legals(String control);

	/**
	 * @return a map holding the legal values of the control, without NONE
	 */
	protected LegalMap createResultForSingleControl(StateControl control) {
		LegalMap result = new LegalMap();
		List<StateValue> values = new ArrayList<StateValue>(control.getLegalValues());
		values.remove(StateValue.NONE);
		result.put(control, values);
		return result;
	}
}
