package com.milaren.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fills the variables of a pattern: "[$id]" is replaced by the value kept under id. A variable
 * with no value is left as it is.
 */
public class PatternResolver
{
	private static final String VAR_START = "[$";
	private static final String VAR_END = "]";

	protected final Map<String, String> keyValues;
	private Map<String, List<String>> multiMap = Collections.emptyMap();

	/**
	 * @param keyValues the single values by variable id; may be null
	 */
	public PatternResolver(Map<String, String> keyValues)
	{
		this.keyValues = keyValues == null ? Collections.<String, String>emptyMap() : keyValues;
	}

	/**
	 * The variables with several values, for resolveListValues.
	 */
	public void setMultiMap(Map<String, List<String>> multiMap)
	{
		this.multiMap = multiMap == null ? Collections.<String, List<String>>emptyMap() : multiMap;
	}

	/**
	 * @return the pattern with every "[$id]" that has a single value replaced by it
	 */
	public String resolve(String pattern)
	{
		if (pattern == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (true) {
			int start = pattern.indexOf(VAR_START, pos);
			int end = start < 0 ? -1 : pattern.indexOf(VAR_END, start + VAR_START.length());
			if (end < 0)
				break;
			String id = pattern.substring(start + VAR_START.length(), end);
			String value = keyValues.get(id);
			sb.append(pattern, pos, start);
			sb.append(value != null ? value : pattern.substring(start, end + 1));
			pos = end + 1;
		}
		sb.append(pattern.substring(pos));
		return sb.toString();
	}

	/**
	 * Expands the pattern once for every combination of the values of its list variables, in
	 * pattern order (the first variable varies slowest). Single values are filled as by resolve.
	 * A variable whose list is null is left as it is; an empty list gives no result.
	 */
	public List<String> resolveListValues(String pattern)
	{
		List<String> results = new ArrayList<String>();
		if (pattern == null)
			return results;
		results.add("");
		int pos = 0;
		while (true) {
			int start = pattern.indexOf(VAR_START, pos);
			int end = start < 0 ? -1 : pattern.indexOf(VAR_END, start + VAR_START.length());
			if (end < 0)
				break;
			String id = pattern.substring(start + VAR_START.length(), end);
			String text = pattern.substring(pos, start);
			List<String> values = multiMap.get(id);
			if (values == null) {
				String single = keyValues.get(id);
				values = Collections.singletonList(single != null ? single : pattern.substring(start, end + 1));
			}
			List<String> next = new ArrayList<String>(results.size() * values.size());
			for (String prefix : results)
				for (String value : values)
					next.add(prefix + text + value);
			results = next;
			pos = end + 1;
		}
		String tail = pattern.substring(pos);
		List<String> done = new ArrayList<String>(results.size());
		for (String prefix : results)
			done.add(prefix + tail);
		return done;
	}
}
