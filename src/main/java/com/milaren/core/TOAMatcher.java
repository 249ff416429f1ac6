package com.milaren.core;

import java.util.Map;

/**
 * A TOAMatcherGen over a table of ToA to text, e.g. a role or panel per type of actor.
 */
public class TOAMatcher extends TOAMatcherGen<String> {

	/**
	 * An empty matcher, which matches nothing.
	 */
	public TOAMatcher() {
	}

	public TOAMatcher(Map<String, String> table) {
		if (table == null)
			return;
		for (Map.Entry<String, String> entry : table.entrySet())
			addMatch(entry.getKey(), entry.getValue());
	}
}
