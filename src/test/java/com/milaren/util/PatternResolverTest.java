/*
 * Checks how PatternResolver fills "[$name]" variables: single values replace each occurrence, and
 * list values from setMultiMap expand the pattern into one result per combination.
 */
package com.milaren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PatternResolverTest {

	@Test
	void singleValuesFillTheirVariablesAndUnknownOnesStay() {
		Map<String, String> values = new HashMap<>();
		values.put("1", "RACK");
		values.put("2", "42");
		PatternResolver r = new PatternResolver(values);
		// Both [$1] are replaced; [$3] has no value and stays as written.
		assertEquals("RACK-42-[$3]-RACK", r.resolve("[$1]-[$2]-[$3]-[$1]"));
		// An unclosed "[$" is left as it is.
		assertEquals("no vars [$", r.resolve("no vars [$"));
	}

	@Test
	void listValuesExpandToEveryCombination() {
		PatternResolver r = new PatternResolver(Collections.singletonMap("t", "T"));
		Map<String, List<String>> lists = new HashMap<>();
		lists.put("c", Arrays.asList("red", "blue"));
		lists.put("s", Arrays.asList("S", "M"));
		lists.put("none", Collections.<String>emptyList());
		lists.put("unread", null);
		r.setMultiMap(lists);

		// The first list variable varies slowest: red with S and M, then blue with S and M.
		assertEquals(Arrays.asList("T:red/S", "T:red/M", "T:blue/S", "T:blue/M"), r.resolveListValues("[$t]:[$c]/[$s]"));
		// An empty list gives no results, while a null list leaves its variable unresolved.
		assertEquals(Collections.emptyList(), r.resolveListValues("x[$none]"));
		assertEquals(Arrays.asList("x[$unread]"), r.resolveListValues("x[$unread]"));
	}
}
