package com.milaren.core.state.legal;

import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values that can be inserted into a component, by the control (insert control or role) that takes them.
 */
public class LegalMap {

	private final Map<StateControl, List<StateValue>> legals = new LinkedHashMap<StateControl, List<StateValue>>();

	public static LegalMap emptyMap() {
		return new LegalMap();
	}

	public void put(StateControl control, List<StateValue> values) {
		legals.put(control, values);
	}

	/**
	 * @return all values of all controls, each once; the list is a new one the caller may change
	 */
	public List<StateValue> getLegalValueSet() {
		List<StateValue> result = new ArrayList<StateValue>();
		for (List<StateValue> values : legals.values()) {
			for (StateValue each : values) {
				if (!result.contains(each))
					result.add(each);
			}
		}
		return result;
	}

	/**
	 * @return the first control that takes the value with the id, or null
	 */
	public StateControl findFirstControl(String valueId) {
		for (Map.Entry<StateControl, List<StateValue>> each : legals.entrySet()) {
			for (StateValue value : each.getValue()) {
				if (value.getID().equals(valueId))
					return each.getKey();
			}
		}
		return null;
	}
}
