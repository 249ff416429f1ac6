package com.milaren.exporter.dte;

import com.milaren.exporter.dte.ItemTable.ColumnValueType;

/**
 * A column of an {@link ItemTable}: its id, name and value type.
 */
public class ItemTableColumn {

	private final String id;
	private final String name;
	private final ColumnValueType valueType;
	/** No digit count on the column: -1. */
	private final int digitCount = -1;

	public ItemTableColumn(String id, String name, ColumnValueType valueType) {
		this.id = id;
		this.name = name;
		this.valueType = valueType;
	}

	public String getID() {
		return id;
	}

	public ColumnValueType getValueType() {
		return valueType;
	}

	public boolean hasDigits() {
		return digitCount >= 0;
	}

	public int getDigitCount() {
		return digitCount;
	}
}
