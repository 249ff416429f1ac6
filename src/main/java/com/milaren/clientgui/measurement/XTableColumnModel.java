package com.milaren.clientgui.measurement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A table column model whose columns can be hidden and shown again. A hidden column is taken out
 * of the visible columns but kept, so it can still be found by its model index and comes back in
 * its old place.
 */
public class XTableColumnModel extends DefaultTableColumnModel {

	/** All columns, visible and hidden, in their order. */
	private final List<TableColumn> allColumns = new ArrayList<TableColumn>();

	/**
	 * Hides or shows the column.
	 */
	public void setColumnVisible(TableColumn column, boolean visible) {
		if (!visible) {
			super.removeColumn(column);
			return;
		}
		// the visible columns that come before this column in the whole order
		int visibleIndex = 0;
		for (TableColumn each : allColumns) {
			if (each == column) {
				if (!tableColumns.contains(column)) {
					super.addColumn(column);
					int last = tableColumns.size() - 1;
					if (visibleIndex != last) {
						super.moveColumn(last, visibleIndex);
					}
				}
				return;
			}
			if (tableColumns.contains(each)) {
				visibleIndex++;
			}
		}
	}

	/**
	 * @return the column, visible or hidden, showing the model column of the index, or null
	 */
	public TableColumn getColumnByModelIndex(int modelColumnIndex) {
		for (TableColumn column : allColumns) {
			if (column.getModelIndex() == modelColumnIndex) {
				return column;
			}
		}
		return null;
	}

	@Override
	public void addColumn(TableColumn column) {
		allColumns.add(column);
		super.addColumn(column);
	}

	@Override
	public void removeColumn(TableColumn column) {
		allColumns.remove(column);
		super.removeColumn(column);
	}

	@Override
	public void moveColumn(int oldIndex, int newIndex) {
		if (oldIndex < 0 || oldIndex >= getColumnCount() || newIndex < 0 || newIndex >= getColumnCount()) {
			throw new IllegalArgumentException("moveColumn() - Index out of range");
		}
		TableColumn from = tableColumns.get(oldIndex);
		TableColumn to = tableColumns.get(newIndex);
		int allFrom = allColumns.indexOf(from);
		int allTo = allColumns.indexOf(to);
		if (oldIndex != newIndex) {
			allColumns.remove(allFrom);
			allColumns.add(allTo, from);
		}
		super.moveColumn(oldIndex, newIndex);
	}
}
