/*
 * Turns text into typed state values by selectable type: create sends integers, floats, booleans,
 * intervals and strings to their own parsers and wraps any other type in a Generic. Unreadable
 * numbers and intervals throw NumberFormatException, while an unreadable boolean is logged and
 * becomes FALSE.
 */
package com.milaren.core.state.value;

import com.milaren.core.api.StateValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates state values from their text form and a selectable type
 * (1 proto, 2 string, 3 integer, 4 float, 5 float vector, 6 boolean, 7 interval, 8 other).
 */
public final class StateValueFactory {

	private static final Logger logger = LoggerFactory.getLogger(StateValueFactory.class);

	private static final String[] SELTYPE_NAMES = { "unknown", "proto", "string", "integer", "float", "floatvector", "boolean", "interval", "other" };

	private StateValueFactory() {
	}

	/**
	 * Index 0 is unknown so the names line up with types 1 to 8; a type outside the table, such as
	 * 12, gives seltype(12).
	 */
	public static String selType(int seltype) {
		if (seltype >= 0 && seltype < SELTYPE_NAMES.length)
			return SELTYPE_NAMES[seltype];
		return "seltype(" + seltype + ")";
	}

	public static StateValue create(String text, int seltype) {
		// Types 1, 5 and 8 and any unlisted number reach default and keep the text unparsed as id.
		switch (seltype) {
			case 3:
				return integer(text);
			case 4:
				return real(text);
			case 6:
				return bool(text);
			case 7:
				return interval(text);
			case 2:
				return string(text);
			default:
				return new Generic(text, seltype);
		}
	}

	public static StateValue string(String id) {
		// Null or none in any case maps to StateValue.NONE rather than a string value.
		if (id == null || id.equalsIgnoreCase("none"))
			return StateValue.NONE;
		return new Generic(id, 2);
	}

	public static StateValue string(String id, String label) {
		return new Generic(id, label, 2);
	}

	public static StateValue notAvailable(String id) {
		return new NotAvailable(id);
	}

	public static StateValue integer(String text) {
		// Text such as 3.0 or 2.6 fails Long.parseLong and is rounded from its double form, giving
		// 3 for both; text that is not numeric at all still throws.
		try {
			return new SvInteger(Long.parseLong(text.trim()));
		} catch (NumberFormatException e) {
			// an integer given in float notation, e.g. "3.0"
			return new SvInteger(Math.round(Double.parseDouble(text.trim())));
		}
	}

	public static StateValue real(String text) {
		return new SvFloat(Double.parseDouble(text.trim()));
	}

	public static StateValue bool(String text) {
		String t = text.trim();
		// Only true and false in any case, 1 and 0 are read; anything else, such as yes, is logged
		// and taken as false.
		if (t.equalsIgnoreCase("true") || t.equals("1"))
			return StateValue.TRUE;
		if (t.equalsIgnoreCase("false") || t.equals("0"))
			return StateValue.FALSE;
		logger.error("not a boolean : {}", text);
		return StateValue.FALSE;
	}

	public static Interval interval(double min, double max) {
		return new Interval(min, max, true, true);
	}

	public static Interval interval(double min, double max, boolean minIncluded, boolean maxIncluded) {
		return new Interval(min, max, minIncluded, maxIncluded);
	}

	/**
	 * Parses "[min,max]", "(min,max)" and mixes of these; a bare number gives a one-point interval.
	 */
	public static Interval interval(String text) {
		String t = text.trim();
		if (t.isEmpty())
			throw new NumberFormatException("empty interval");
		char first = t.charAt(0);
		char last = t.charAt(t.length() - 1);
		if ((first == '[' || first == '(') && (last == ']' || last == ')')) {
			// Bounds may be split by a comma or a semicolon, so (1;inf] gives min 1 excluded and
			// max positive infinity included; one or three parts throw.
			String[] parts = t.substring(1, t.length() - 1).split("[,;]");
			if (parts.length != 2)
				throw new NumberFormatException("not an interval : " + text);
			return new Interval(parseBound(parts[0]), parseBound(parts[1]), first == '[', last == ']');
		}
		// A bare number such as 4.5 becomes [4.5,4.5]; text with a bracket on one side only also
		// lands here and fails to parse.
		double d = Double.parseDouble(t);
		return new Interval(d, d, true, true);
	}

	private static double parseBound(String s) {
		String t = s.trim();
		// The words -inf, inf and +inf map to the infinities in any case; other text goes to
		// Double.parseDouble.
		if (t.equalsIgnoreCase("-inf"))
			return Double.NEGATIVE_INFINITY;
		if (t.equalsIgnoreCase("inf") || t.equalsIgnoreCase("+inf"))
			return Double.POSITIVE_INFINITY;
		return Double.parseDouble(t);
	}
}
