package com.milaren.reader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One element of a model file or of an XML text: a name, its parameters (the attributes, in the
 * order they were given), its text content and its subtags.
 */
public class Tag implements Iterable<Tag> {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.reader.Tag");

	private final String name;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final List<Tag> subtags = new ArrayList<Tag>();
	private String content;

	protected Tag(String name) {
		this.name = name;
	}

	public static Tag createTag(String name) {
		return new Tag(name);
	}

	public String getName() {
		return name;
	}

	/**
	 * Tag names are compared without regard to case.
	 */
	public boolean nameIs(String tagName) {
		return name.equalsIgnoreCase(tagName);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	/**
	 * @return the parameter, or the default value when the tag does not have it
	 */
	public String getParameter(String key, String defaultValue) {
		String value = parameters.get(key);
		return value != null ? value : defaultValue;
	}

	/**
	 * @param required
	 *            when true, a missing parameter is logged as an error
	 * @return the parameter or null
	 */
	public String getParameter(String key, boolean required) {
		String value = parameters.get(key);
		if (value == null && required) {
			logger.error("Required parameter '{}' missing on tag <{}>", key, name);
		}
		return value;
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public Map<String, String> getParameters() {
		return Collections.unmodifiableMap(parameters);
	}

	public String getContent() {
		return content;
	}

	/**
	 * The content is written as given by toXML, so a caller that sets text holding markup
	 * characters escapes it first.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public void addSubTag(Tag subtag) {
		subtags.add(subtag);
	}

	/**
	 * @return the first subtag with the given name (compared as in nameIs), or null
	 */
	public Tag getSubtag(String tagName) {
		for (Tag t : subtags) {
			if (t.nameIs(tagName)) {
				return t;
			}
		}
		return null;
	}

	public Tag getFirstChild() {
		return subtags.isEmpty() ? null : subtags.get(0);
	}

	public int getNumberTags() {
		return subtags.size();
	}

	public Iterator<Tag> createSubTagIterator() {
		return subtags.iterator();
	}

	@Override
	public Iterator<Tag> iterator() {
		return createSubTagIterator();
	}

	/**
	 * Writes the tag and its subtags as indented XML. Parameter values are escaped; the content
	 * is written as it was set.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		write(sb, 0, false);
		return sb.toString();
	}

	/**
	 * Same as toXML, but every character outside ASCII is written as a character reference, so
	 * the text reads the same in any encoding.
	 */
	public String toUnifiedXML() {
		StringBuilder sb = new StringBuilder();
		write(sb, 0, true);
		return sb.toString();
	}

	private void write(StringBuilder sb, int depth, boolean unified) {
		indent(sb, depth);
		sb.append('<').append(name);
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			sb.append(' ').append(e.getKey()).append("=\"");
			append(sb, escape(e.getValue() == null ? "" : e.getValue()), unified);
			sb.append('"');
		}
		boolean hasContent = content != null && content.length() > 0;
		if (!hasContent && subtags.isEmpty()) {
			sb.append("/>\n");
			return;
		}
		sb.append('>');
		if (hasContent) {
			append(sb, content, unified);
		}
		if (!subtags.isEmpty()) {
			sb.append('\n');
			for (Tag t : subtags) {
				t.write(sb, depth + 1, unified);
			}
			indent(sb, depth);
		}
		sb.append("</").append(name).append(">\n");
	}

	private static void indent(StringBuilder sb, int depth) {
		for (int i = 0; i < depth; i++) {
			sb.append('\t');
		}
	}

	private static void append(StringBuilder sb, String text, boolean unified) {
		if (!unified) {
			sb.append(text);
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			int c = text.codePointAt(i);
			if (c < 128) {
				sb.append((char) c);
			} else {
				sb.append("&#").append(c).append(';');
				if (Character.isSupplementaryCodePoint(c)) {
					i++;
				}
			}
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "<" + name + " " + parameters + ">";
	}
}
