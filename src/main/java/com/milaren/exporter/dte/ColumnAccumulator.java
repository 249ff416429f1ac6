package com.milaren.exporter.dte;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reduces one column of an {@link ItemTable} to a single value. The accumulator types are
 * sum, avg, min, max and count (case-insensitive); an unknown type gives null.
 */
public class ColumnAccumulator {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ColumnAccumulator");

	private final ItemTable table;
	private final String columnId;

	public ColumnAccumulator(ItemTable table, String columnId) {
		this.table = table;
		this.columnId = columnId;
	}

	public String getSum() {
		return accumulate("sum");
	}

	/**
	 * @return the accumulated value as text, or null if the type is unknown or the column holds
	 *         no numbers for a numeric type
	 */
	public String accumulate(String type) {
		BigDecimal value = accumulateFloat(type);
		return value == null ? null : value.stripTrailingZeros().toPlainString();
	}

	public Integer accumulateInt(String type) {
		BigDecimal value = accumulateFloat(type);
		return value == null ? null : value.intValue();
	}

	public BigDecimal accumulateFloat(String type) {
		if (type == null) {
			return null;
		}
		List<BigDecimal> values = numbers();
		switch (type.trim().toLowerCase()) {
		case "count":
			return BigDecimal.valueOf(table.getRowCount());
		case "sum":
			return sum(values);
		case "avg":
		case "average":
			if (values.isEmpty()) {
				return null;
			}
			return sum(values).divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
		case "min":
			return values.stream().min(BigDecimal::compareTo).orElse(null);
		case "max":
			return values.stream().max(BigDecimal::compareTo).orElse(null);
		default:
			logger.error("Unknown accumulator type '{}' for column '{}'", type, columnId);
			return null;
		}
	}

	private static BigDecimal sum(List<BigDecimal> values) {
		BigDecimal result = BigDecimal.ZERO;
		for (BigDecimal value : values) {
			result = result.add(value);
		}
		return result;
	}

	/**
	 * The column's values read as numbers; text that is no number is left out.
	 */
	private List<BigDecimal> numbers() {
		List<BigDecimal> result = new ArrayList<BigDecimal>();
		for (ItemTableRow row : table.getRows()) {
			ItemTableEntry entry = row.getValue(columnId);
			if (entry == null) {
				continue;
			}
			if (entry.getFloatValue() != null) {
				result.add(entry.getFloatValue());
				continue;
			}
			try {
				result.add(new BigDecimal(entry.getValueAsString().trim()));
			} catch (NumberFormatException e) {
				logger.debug("Value '{}' in column '{}' is no number", entry.getValueAsString(), columnId);
			}
		}
		return result;
	}
}
