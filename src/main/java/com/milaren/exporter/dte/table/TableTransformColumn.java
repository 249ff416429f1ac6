/*
 * Contract for one column of a transformed table: the column has an id and computes its entry for
 * a row from that row's item set, raising ColumnValueException on failure.
 */
package com.milaren.exporter.dte.table;

import com.milaren.exporter.dte.ItemSet;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.exporter.dte.table.exceptions.ColumnValueException;

public interface TableTransformColumn {

    String getID();

    ItemTableEntry valueFor(ItemSet set, ItemTableRow row)
            throws ColumnValueException;

}
