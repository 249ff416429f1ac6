package com.milaren.exporter.dte;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of an {@link ItemTable}: the entries by column id, in the order they were set.
 */
public class ItemTableRow {

	private final Map<String, ItemTableEntry> values;

	public ItemTableRow(int columnCount) {
		values = new LinkedHashMap<String, ItemTableEntry>(Math.max(columnCount, 1) * 2);
	}

	public void setValue(String columnId, ItemTableEntry value) {
		values.put(columnId, value);
	}

	/**
	 * @return the entry of the column, or null if the row has none
	 */
	public ItemTableEntry getValue(String columnId) {
		return values.get(columnId);
	}

	public List<ItemTableEntry> getValues() {
		return new ArrayList<ItemTableEntry>(values.values());
	}
}
