package com.milaren.core;

import com.milaren.core.api.BaseComponent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the value registered for the type of actor (ToA) of a component. A key matches when it is
 * the component's type or a type the component is derived from ("a.b" matches a component of type
 * "a.b.c"); the most specific such key wins. A key that matches no type that way is taken as a
 * regular expression over the type id.
 */
public class TOAMatcherGen<T> {

	private static final Logger logger = LoggerFactory.getLogger(TOAMatcherGen.class.getName());

	private final Map<String, T> matches = new LinkedHashMap<>();
	private final Map<String, Pattern> patterns = new LinkedHashMap<>();

	/**
	 * @return the value the key had before, or null
	 */
	public T addMatch(String toa, T value) {
		try {
			patterns.put(toa, Pattern.compile(toa));
		} catch (PatternSyntaxException e) {
			logger.debug("toa '{}' is not a regular expression", toa);
			patterns.remove(toa);
		}
		return matches.put(toa, value);
	}

	/**
	 * @return the value of the best matching key, or null if no key matches
	 */
	public T tryMatch(BaseComponent component) {
		if (component == null || matches.isEmpty())
			return null;
		String type = component.getTypeID();
		if (type != null && matches.containsKey(type))
			return matches.get(type);

		String best = null;
		for (String toa : matches.keySet()) {
			if (component.isTypeOfActor(toa) && (best == null || toa.length() > best.length()))
				best = toa;
		}
		if (best != null)
			return matches.get(best);

		if (type == null)
			return null;
		for (Map.Entry<String, Pattern> entry : patterns.entrySet()) {
			if (entry.getValue().matcher(type).matches())
				return matches.get(entry.getKey());
		}
		return null;
	}
}
