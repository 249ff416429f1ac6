package com.milaren.util.debug;

import java.lang.reflect.Array;
import java.util.Iterator;

/**
 * Turns values (arrays, collections, iterators) into text for log messages and the debug views.
 */
public class DebugUtils
{
	private DebugUtils()
	{
	}

	/**
	 * One line: "[a, b, c]" for arrays, iterables and iterators, else the value's own text.
	 */
	public static String print(Object value)
	{
		if (value == null)
			return "null";
		if (value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder("[");
			int n = Array.getLength(value);
			for (int i = 0; i < n; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(print(Array.get(value, i)));
			}
			return sb.append(']').toString();
		}
		if (value instanceof Iterable)
			return print(((Iterable<?>) value).iterator());
		return value.toString();
	}

	public static String print(Iterator<?> it)
	{
		StringBuilder sb = new StringBuilder("[");
		while (it.hasNext()) {
			sb.append(print(it.next()));
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.append(']').toString();
	}

	/**
	 * One value a line, for a text area.
	 */
	public static String printForUI(Iterable<?> values)
	{
		if (values == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Object v : values)
			sb.append(print(v)).append('\n');
		return sb.toString();
	}
}
