package com.milaren.exporter.dte;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.milaren.exporter.dte.ItemTable.ColumnValueType;

/**
 * One cell of an {@link ItemTable}: a text or a number value.
 */
public class ItemTableEntry implements Comparable<ItemTableEntry> {

	private static final String ERROR_TEXT = "'MODEL ERROR'";

	private final ColumnValueType valueType;
	private final String stringValue;
	private final BigDecimal floatValue;

	public ItemTableEntry(String value) {
		this.valueType = ColumnValueType.TEXT;
		this.stringValue = value;
		this.floatValue = null;
	}

	public ItemTableEntry(BigDecimal value) {
		this.valueType = ColumnValueType.NUMBER;
		this.stringValue = null;
		this.floatValue = value;
	}

	public static ItemTableEntry createErrorEntry() {
		return new ItemTableEntry(ERROR_TEXT);
	}

	public ColumnValueType getValueType() {
		return valueType;
	}

	public String getStringValue() {
		return stringValue;
	}

	public BigDecimal getFloatValue() {
		return floatValue;
	}

	/**
	 * Rounds half up to the given number of digits; a negative count leaves the value as it is.
	 */
	public BigDecimal getFloatValueRounded(int digits) {
		if (floatValue == null || digits < 0) {
			return floatValue;
		}
		return floatValue.setScale(digits, RoundingMode.HALF_UP);
	}

	public Integer getIntegerValue() {
		return floatValue == null ? null : floatValue.intValue();
	}

	public String getValueAsString() {
		if (valueType == ColumnValueType.NUMBER) {
			return floatValue == null ? "" : floatValue.toPlainString();
		}
		return stringValue == null ? "" : stringValue;
	}

	/**
	 * Numbers compare by value, anything else by its text.
	 */
	@Override
	public int compareTo(ItemTableEntry other) {
		if (floatValue != null && other.floatValue != null) {
			return floatValue.compareTo(other.floatValue);
		}
		return getValueAsString().compareTo(other.getValueAsString());
	}
}
