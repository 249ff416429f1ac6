/*
 * Holds the column definitions for an exporter table and returns them sorted, with their order
 * numbers rewritten to 1, 2, 3 and so on at every getColumns call.
 */
package com.milaren.clientgui.items.table;

import com.milaren.clientgui.reader.ExporterTableColumnData;
import com.milaren.clientgui.reader.GUIItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExporterGuiTableData extends GUIItemData {

    private final List<ExporterTableColumnData> columnDataList = new ArrayList();

    public List<ExporterTableColumnData> getColumns() {
        Collections.sort(columnDataList);
        renumber();
        // The returned list is this object's own list, not a copy.
        return columnDataList;
    }

    private void renumber() {
        int order = 1;
        for (ExporterTableColumnData col : columnDataList) {
            col.setOrder(order++);
        }
    }

    /**
     * A null column is ignored silently.
     */
    public void addColumn(ExporterTableColumnData column) {
        if (column == null) {
            return;
        }
        columnDataList.add(column);
    }

}
