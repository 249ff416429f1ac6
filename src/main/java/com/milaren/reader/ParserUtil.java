package com.milaren.reader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts the text of parameters and values into numbers, flags, lists and colours. A list is
 * written in parentheses with its items split by commas or blanks, e.g. "(10,20)"; the
 * parentheses may be left out.
 */
public final class ParserUtil {

	private ParserUtil() {
	}

	/**
	 * @throws NumberFormatException
	 *             when the text is null or not an integer
	 */
	public static int parseInt(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		return Integer.parseInt(s.trim());
	}

	/**
	 * @return the integer, or the default value when the text is null or not an integer
	 */
	public static int parseInt(String s, int defaultValue) {
		if (!isInt(s)) {
			return defaultValue;
		}
		return Integer.parseInt(s.trim());
	}

	public static boolean isInt(String s) {
		if (s == null) {
			return false;
		}
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static float parseFloat(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		return Float.parseFloat(s.trim());
	}

	public static double parseDouble(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		return Double.parseDouble(s.trim());
	}

	/**
	 * "true", "yes" and "1", in any case, are true; everything else, null included, is false.
	 */
	public static boolean parseBoolean(String s) {
		if (s == null) {
			return false;
		}
		String t = s.trim();
		return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes") || t.equals("1");
	}

	/**
	 * @return true when the text is written as a list, in parentheses
	 */
	public static boolean isList(String s) {
		if (s == null) {
			return false;
		}
		String t = s.trim();
		return t.startsWith("(") && t.endsWith(")");
	}

	/**
	 * @return the items of the list, trimmed; null for null text
	 */
	public static List<String> parseStrings(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		if (isList(t)) {
			t = t.substring(1, t.length() - 1);
		}
		List<String> result = new ArrayList<String>();
		if (t.trim().length() == 0) {
			return result;
		}
		for (String item : t.split(",")) {
			result.add(item.trim());
		}
		return result;
	}

	/**
	 * @return the numbers of the list, or null when the text is null or holds an item that is not
	 *         an integer
	 */
	public static int[] parseIntegers(String s) {
		String[] items = numberItems(s);
		if (items == null) {
			return null;
		}
		int[] result = new int[items.length];
		try {
			for (int i = 0; i < items.length; i++) {
				result[i] = Integer.parseInt(items[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/**
	 * @return the numbers of the list, or null when the text is null or holds an item that is not
	 *         a number
	 */
	public static float[] parseFloats(String s) {
		String[] items = numberItems(s);
		if (items == null) {
			return null;
		}
		float[] result = new float[items.length];
		try {
			for (int i = 0; i < items.length; i++) {
				result[i] = Float.parseFloat(items[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/**
	 * Reads "r,g,b" or "r,g,b,a", each 0 to 255, with or without parentheses.
	 * 
	 * @return the colour, or null when the text is null or not such a list
	 */
	public static Color parseColor(String s) {
		int[] v = parseIntegers(s);
		if (v == null) {
			return null;
		}
		try {
			if (v.length == 3) {
				return new Color(v[0], v[1], v[2]);
			}
			if (v.length == 4) {
				return new Color(v[0], v[1], v[2], v[3]);
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return null;
	}

	private static String[] numberItems(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		if (isList(t)) {
			t = t.substring(1, t.length() - 1).trim();
		}
		if (t.length() == 0) {
			return new String[0];
		}
		return t.split("[,\\s]+");
	}
}
