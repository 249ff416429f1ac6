package com.milaren.core.proto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A multitable: named, typed columns of cells, read by column name and row number.
 */
public class GridTable extends Proto {

	private final Map<String, List<String>> columns = new LinkedHashMap<String, List<String>>();
	private final Map<String, Table.ContentType> types = new LinkedHashMap<String, Table.ContentType>();

	public GridTable(ProtoId protoId) {
		super(protoId, TYPE_MULTITABLE);
	}

	public void addColumn(String name, Table.ContentType type, List<String> values) {
		columns.put(name, new ArrayList<String>(values));
		types.put(name, type);
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * @return the number of rows, the length of the longest column
	 */
	public int getRowCount() {
		int rows = 0;
		for (List<String> c : columns.values()) {
			rows = Math.max(rows, c.size());
		}
		return rows;
	}

	public Iterator<String> getColumnNames() {
		return columns.keySet().iterator();
	}

	public boolean containsColumn(String name) {
		return columns.containsKey(name);
	}

	/**
	 * @return the content type of the column, CT_STRING for an unknown column
	 */
	public Table.ContentType getColumnType(String name) {
		Table.ContentType t = types.get(name);
		return t == null ? Table.ContentType.CT_STRING : t;
	}

	/**
	 * @return the cells of the column, or null for an unknown column
	 */
	public Iterator<String> getColumnValues(String name) {
		List<String> c = columns.get(name);
		return c == null ? null : c.iterator();
	}

	/**
	 * @return the cell, or null when the column or row does not exist
	 */
	public String lookup(String column, int row) {
		List<String> c = columns.get(column);
		if (c == null || row < 0 || row >= c.size()) {
			return null;
		}
		return c.get(row);
	}
}
