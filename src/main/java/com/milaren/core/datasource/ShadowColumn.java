package com.milaren.core.datasource;

import java.util.Map;
import java.util.TreeMap;

/**
 * The values of one column of a data source that were changed by the user, by row. They lie on
 * top of the source's values and are saved with the configuration.
 */
public class ShadowColumn {

	private final String column;
	private final Map<Integer, String> values = new TreeMap<>();

	public ShadowColumn(String column) {
		this.column = column;
	}

	public String getColumn() {
		return column;
	}

	public void set(int row, String value) {
		values.put(row, value);
	}

	/**
	 * @return the changed value of the row, or null if it was not changed
	 */
	public String get(int row) {
		return values.get(row);
	}

	/**
	 * @return true if it holds changes to save
	 */
	public boolean persist() {
		return !values.isEmpty();
	}

	@Override
	public String toString() {
		return column + "=" + values;
	}
}
