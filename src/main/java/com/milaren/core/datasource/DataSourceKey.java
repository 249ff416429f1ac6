/*
 * Key under which data sources are cached: two keys are equal when both the id and the parameters
 * match.
 */
package com.milaren.core.datasource;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Names a data source with the parameters its rows are selected by.
 */
public final class DataSourceKey {

	private final String id;
	private final Map<String, String> parameters;

	public DataSourceKey(String id, Map<?, ?> parameters) {
		this.id = id;
		// Keys and values become strings in a TreeMap, so the source map's order does not matter:
		// {b=2, a=1} and {a=1, b=2} give equal keys and the same text, id{a=1, b=2}. A null map
		// throws NullPointerException.
		this.parameters = new TreeMap<>();
		for (Map.Entry<?, ?> e : parameters.entrySet())
			this.parameters.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
	}

	public String getID() {
		return id;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataSourceKey))
			return false;
		DataSourceKey k = (DataSourceKey) o;
		return id.equals(k.id) && parameters.equals(k.parameters);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, parameters);
	}

	@Override
	public String toString() {
		return parameters.isEmpty() ? id : id + parameters;
	}
}
