package com.milaren.core.state.domain;

import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateCollator;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateElement;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.value.StateValueUtils;

import java.util.List;

/**
 * A domain given as a list of values (or of intervals).
 */
public class DiscreteDomain extends StateDomain {

	public DiscreteDomain(StateElement element, StateValueSet valueSet) {
		super(element, valueSet);
	}

	/**
	 * @return the value of the list whose id is the text (numbers compared as numbers), or null
	 */
	public static StateValue findValue(List<StateValue> list, String text, StateConstants.ValueType type) {
		for (StateValue each : list) {
			if (each.getID().equals(text))
				return each;
		}
		for (StateValue each : list) {
			if (StateCollator.compatibleValue(each, text, type))
				return each;
		}
		return null;
	}

	@Override
	public StateValue findValue(String text) {
		if (text.equalsIgnoreCase("none") && getList().contains(StateValue.NONE))
			return StateValue.NONE;
		StateValue found = findValue(getList(), text, getValueType());
		if (found != null)
			return found;
		if (!isDiscrete()) {
			// a number within one of the intervals
			StateValue number = translateValue(text);
			if (StateValueUtils.isNumber(number) && isInDomain(number))
				return number;
		}
		return null;
	}

	@Override
	public StateValue findValue(StateValue value) {
		for (StateValue each : getList()) {
			if (StateCollator.equalValue(each, value))
				return each;
		}
		if (!isDiscrete() && isInDomain(value))
			return value;
		return null;
	}
}
