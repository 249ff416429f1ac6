package com.milaren.core.system;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text fields that belong to the configuration but to no component (e.g. data of a remote
 * server or a driver), kept in the order they were set.
 */
public class CustomDataHandler {

	private final Map<String, String> fields = new LinkedHashMap<>();

	public synchronized boolean existCustomField(String id) {
		return fields.containsKey(id);
	}

	/**
	 * @return the value, or null if the field is not set
	 */
	public synchronized String getCustomField(String id) {
		return fields.get(id);
	}

	public synchronized void setCustomField(String id, String value) {
		fields.put(id, value);
	}

	/**
	 * @return the ids of the fields, over a copy
	 */
	public synchronized Iterator<String> getCustomFieldIDs() {
		return new ArrayList<>(fields.keySet()).iterator();
	}

	/**
	 * Removes all fields.
	 */
	public synchronized void reset() {
		fields.clear();
	}
}
