package com.milaren.core.complete;

/**
 * The weight of a completer message, from the lowest to the highest.
 */
public enum Severity {
	INFO, WARN, ERROR;

	/**
	 * @return the severity named (case does not matter; "warning" is taken as WARN), or null if the
	 *         text names none
	 */
	public static Severity parse(String str) {
		if (str == null)
			return null;
		String text = str.trim();
		for (Severity s : values()) {
			if (s.name().equalsIgnoreCase(text))
				return s;
		}
		if (text.equalsIgnoreCase("warning"))
			return WARN;
		return null;
	}
}
