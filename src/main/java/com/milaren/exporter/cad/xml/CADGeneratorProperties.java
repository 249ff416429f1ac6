/*
 * Emits a "properties" element with one "property" child per stored key, each carrying id and
 * value attributes; the id field is not written into the tag.
 */
package com.milaren.exporter.cad.xml;

import com.milaren.reader.Tag;

import java.util.HashMap;

public class CADGeneratorProperties extends BaseXMLUnit {

	private String id = null;

	private HashMap<String, String> properties = new HashMap<String, String>();

	public CADGeneratorProperties(String id) {
		this.id = id;
	}

	@Override
	protected Tag getTag() {

		final Tag roottag = Tag.createTag("properties");
		for (final String key : properties.keySet()) {
			final Tag propertyTag = Tag.createTag("property");
			setParameter(propertyTag, "id", key);
			setParameter(propertyTag, "value", properties.get(key));
			roottag.addSubTag(propertyTag);
		}
		return roottag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Re-adding a key replaces its value; a null value yields a property without a value
	 * attribute.
	 */
	public void AddProperty(String key, String value) {
		properties.put(key, value);
		
	}

}
