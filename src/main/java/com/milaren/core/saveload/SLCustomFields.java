/*
 * Keeps a scene's free name/value fields in insertion order and writes them as one "customfields"
 * tag with a "field" subtag per entry; fromTag reads them back.
 */
package com.milaren.core.saveload;

import com.milaren.reader.Tag;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Free fields that the saving program adds to the scene (name and value).
 */
public class SLCustomFields {
	static final String TAG = "customfields";

	private final Map<String, String> fields;

	public SLCustomFields(Map<String, String> fields) {
		// Copying into a LinkedHashMap keeps the order and leaves the caller's map unshared; null
		// gives an empty map.
		this.fields = fields == null ? new LinkedHashMap<>() : new LinkedHashMap<>(fields);
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public Tag toTag() {
		Tag t = Tag.createTag(TAG);
		for (Map.Entry<String, String> e : fields.entrySet()) {
			Tag f = Tag.createTag("field");
			f.setParameter("name", e.getKey());
			f.setParameter("value", e.getValue());
			t.addSubTag(f);
		}
		return t;
	}

	static SLCustomFields fromTag(Tag t) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (Tag f : t) {
			fields.put(f.getParameter("name"), f.getParameter("value"));
		}
		return new SLCustomFields(fields);
	}
}
