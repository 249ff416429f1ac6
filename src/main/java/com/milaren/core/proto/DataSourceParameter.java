package com.milaren.core.proto;

/**
 * A parameter of a data source query: its key and the id of the control that gives its value.
 */
public final class DataSourceParameter {

	public final String key;
	public final String value;

	public DataSourceParameter(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
