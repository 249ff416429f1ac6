package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the CAD XML tree; subclasses supply the bare tag and this class attaches parameters,
 * xyz subtags, children and extra subtags.
 */
public abstract class BaseXMLUnit {

	public static final String CLASS_TEXT = "text";

	private BaseXMLUnit parent = null;

	/**
	 * Child units whose tags are nested under the tag of this unit
	 */
	protected List<BaseXMLUnit> children = new ArrayList<BaseXMLUnit>();

	/**
	 * Tags which are not children but are specified with the <code>subTags</code> term in the configuration.
	 */
	private final List<Tag> subTags = new ArrayList<Tag>();

	private final Map<String, String> parameters = new HashMap<String, String>();

	private final Map<String, String[]> tripletSubtags = new HashMap<String, String[]>();

	protected abstract Tag getTag();

	public BaseXMLUnit getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public void addChild(BaseXMLUnit child) {
		child.parent = this;
		children.add(child);
	}

	public void addSubTag(Tag subtag) {
		subTags.add(subtag);
	}

	public List<BaseXMLUnit> getChildren() {
		return children;
	}

	/**
	 * Order of output: parameters, triplet subtags, child tags, then explicit subtags. A null root
	 * tag drops this unit and its whole subtree.
	 */
	public final Tag getTagWithChildren() {
		final Tag roottag = getTag();
		if (roottag == null) {
			return null;
		}

		for (final Map.Entry<String, String> each : parameters.entrySet()) {
			final String key = each.getKey();
			final String value = each.getValue();
			setParameter(roottag, key, value);
		}

		for (final Map.Entry<String, String[]> each : tripletSubtags.entrySet()) {
			final String key = each.getKey();
			final String[] value = each.getValue();
			addTagXYZ(roottag, key, value);
		}

		// Children returning null, for example empty assemblies, are skipped silently.
		for (final BaseXMLUnit each : children) {
			final Tag subtag = each.getTagWithChildren();
			if (subtag == null) {
				continue;
			}
			roottag.addSubTag(subtag);
		}

		for (final Tag tag : subTags) {
			roottag.addSubTag(tag);
		}

		return roottag;
	}

	/**
	 * Adds a key/value to this unit
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value. If null no entry is written to the tag
	 */
	public final void setParameter(String key, String value) {
		// A null value is kept in the map but never written, since setParameter(Tag,...) skips
		// nulls.
		parameters.put(key, value);
	}

	/**
	 * Returns true iff one of the parameter values of this unit equals the given string
	 */
	public final boolean hasParameter(String key) {
		// This searches parameter values, not keys, despite the argument name.
		return parameters.containsValue(key);
	}

	protected final void addTripletSubtag(String name, String x, String y, String z) {
		tripletSubtags.put(name, new String[] { x, y, z });
	}

	protected static void setParameter(Tag tag, String key, String value) {
		if (value == null) {
			return;
		}
		tag.setParameter(key, value);
	}

	private static void addTagXYZ(Tag root, String name, String[] arr) {
		if (arr == null) {
			return;
		}
		final Tag subTag = Tag.createTag(name);
		setParameter(subTag, "x", arr[0]);
		setParameter(subTag, "y", arr[1]);
		setParameter(subTag, "z", arr[2]);
		root.addSubTag(subTag);
	}

	@Override
	public String toString() {
		// Throws if getTag returns null, as CADItem can for empty assemblies.
		return getTagWithChildren().toXML();
	}

}
