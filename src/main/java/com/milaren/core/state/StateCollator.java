package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.state.value.StateValueUtils;

/**
 * Compares state values by their logic value: numbers by number (an integer 2 equals a float 2.0),
 * booleans by truth, other values by id (case-insensitive).
 */
public final class StateCollator {

	private StateCollator() {
	}

	/**
	 * @return true if both values stand for the same logic value
	 */
	public static boolean equalValue(StateValue v1, StateValue v2) {
		if (v1 == v2)
			return true;
		if (v1 == null || v2 == null)
			return false;
		return compare(v1, v2) == 0;
	}

	/**
	 * @return true if the value is the boolean given
	 */
	public static boolean equalValue(StateValue value, boolean flag) {
		if (value == null)
			return false;
		if (value == StateValue.TRUE)
			return flag;
		if (value == StateValue.FALSE)
			return !flag;
		String id = value.getID();
		boolean truth = id.equalsIgnoreCase("true") || id.equals("1");
		return truth == flag;
	}

	/**
	 * @return true if the value matches the text, read as the given value type
	 */
	public static boolean compatibleValue(StateValue value, String text, StateConstants.ValueType type) {
		if (value == null || text == null)
			return false;
		switch (type) {
			case VAL_BOOLEAN:
				return equalValue(value, text.trim().equalsIgnoreCase("true") || text.trim().equals("1"));
			case VAL_INTEGER:
			case VAL_FLOAT:
				return compatibleValue(value, text);
			default:
				return value.getID().equalsIgnoreCase(text.trim());
		}
	}

	/**
	 * @return true if the value matches the text; numbers are compared as numbers when the text is one
	 */
	public static boolean compatibleValue(StateValue value, String text) {
		if (value == null || text == null)
			return false;
		String t = text.trim();
		if (StateValueUtils.isNumber(value)) {
			try {
				return Double.compare(StateValueUtils.getDouble(value), Double.parseDouble(t)) == 0;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		if (value == StateValue.TRUE || value == StateValue.FALSE)
			return equalValue(value, t.equalsIgnoreCase("true") || t.equals("1"));
		return value.getID().equalsIgnoreCase(t);
	}

	/**
	 * Orders two values: numbers by value, booleans false before true, others by id ignoring case.
	 */
	public static int compare(StateValue v1, StateValue v2) {
		boolean n1 = StateValueUtils.isNumber(v1);
		boolean n2 = StateValueUtils.isNumber(v2);
		if (n1 && n2) {
			double d1 = StateValueUtils.getDouble(v1);
			double d2 = StateValueUtils.getDouble(v2);
			return d1 < d2 ? -1 : d1 > d2 ? 1 : 0;
		}
		boolean b1 = v1 == StateValue.TRUE || v1 == StateValue.FALSE;
		boolean b2 = v2 == StateValue.TRUE || v2 == StateValue.FALSE;
		if (b1 && b2)
			return Boolean.compare(v1 == StateValue.TRUE, v2 == StateValue.TRUE);
		return v1.getID().compareToIgnoreCase(v2.getID());
	}
}
