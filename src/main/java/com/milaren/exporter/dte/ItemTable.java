package com.milaren.exporter.dte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The result of a table transform: headers, columns and rows of entries.
 */
public class ItemTable {

	/**
	 * The type of a column's values.
	 */
	public enum ColumnValueType {
		TEXT, NUMBER, BOOLEAN, INTEGER_UNUSED, UNKNOWN;

		/**
		 * Case-insensitive; an unknown name gives UNKNOWN.
		 */
		public static ColumnValueType parse(String name) {
			if (name == null) {
				return UNKNOWN;
			}
			try {
				return valueOf(name.trim().toUpperCase());
			} catch (IllegalArgumentException e) {
				return UNKNOWN;
			}
		}
	}

	private final List<String> headers;
	private final List<ItemTableRow> rows;
	private final List<ItemTableColumn> columns;

	public ItemTable(List<String> headers, List<ItemTableRow> rows, List<ItemTableColumn> columns) {
		this.headers = new ArrayList<String>(headers);
		this.rows = new ArrayList<ItemTableRow>(rows);
		this.columns = new ArrayList<ItemTableColumn>(columns);
	}

	public List<String> getHeaders() {
		return Collections.unmodifiableList(headers);
	}

	public List<ItemTableRow> getRows() {
		return Collections.unmodifiableList(rows);
	}

	public Iterator<ItemTableRow> getRowsIterator() {
		return getRows().iterator();
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * @return the column with the id, or null
	 */
	public ItemTableColumn getColumn(String id) {
		int index = getColumnIndex(id);
		return index < 0 ? null : columns.get(index);
	}

	/**
	 * @return the position of the column with the id, or -1
	 */
	public int getColumnIndex(String id) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).getID().equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
