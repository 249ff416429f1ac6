package com.milaren.core.system.io;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.system.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills in a text (a file name, a title) with what it names in square brackets: [#DATE]
 * (yyyy-MM-dd), [#TIME] (HHmmss), [#ID], [#NAME] and [#TOA] of the component, [$name] a
 * parameter of the program, and [var] the value of a variable of the component. What cannot be
 * filled in is left as it is.
 */
public class DynamicPatternResolver {

	private static final Logger logger = LoggerFactory.getLogger(DynamicPatternResolver.class.getName());

	private static final Pattern KEYWORD = Pattern.compile("\\[([^\\[\\]]+)\\]");

	private final RuntimeEnvironment system;
	private final String pattern;
	private String resolved;

	public DynamicPatternResolver(RuntimeEnvironment system, String pattern) {
		this.system = system;
		this.pattern = pattern;
		this.resolved = pattern;
	}

	/**
	 * Fills in the pattern for the component (may be null).
	 */
	public void resolve(BaseComponent component) {
		if (pattern == null) {
			resolved = null;
			return;
		}
		Date now = new Date();
		Matcher m = KEYWORD.matcher(pattern);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = lookup(m.group(1), component, now);
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		resolved = sb.toString();
	}

	private String lookup(String key, BaseComponent component, Date now) {
		switch (key) {
		case "#DATE":
			return new SimpleDateFormat("yyyy-MM-dd").format(now);
		case "#TIME":
			return new SimpleDateFormat("HHmmss").format(now);
		case "#ID":
			return component == null ? null : component.getID();
		case "#NAME":
			return component == null ? null : component.getName();
		case "#TOA":
			return component == null ? null : component.getTypeID();
		default:
			break;
		}
		if (key.startsWith("$"))
			return system == null ? null : system.getParameter(key.substring(1), null);
		if (component == null || component.getStateVector() == null)
			return null;
		StateControl control = component.getStateVector().getControlNonPublic(key);
		if (control == null) {
			logger.warn("no variable '{}' on {} for pattern '{}'", key, component, pattern);
			return null;
		}
		return control.getValue().getID();
	}

	/**
	 * @return the filled in text (the pattern itself before resolve)
	 */
	public String getResolved() {
		return resolved;
	}
}
