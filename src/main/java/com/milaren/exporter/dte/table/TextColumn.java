/*
 * Deprecated column type that yields a text entry. valueFor wraps the row's item set and row in an
 * ItemRowSource, maps it to a string through the inherited stringValueFor, and returns that string
 * as the table entry. It can throw ColumnValueException.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.datasource.DataSourceManager;
import com.milaren.exporter.dte.ItemSet;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.exporter.dte.table.exceptions.ColumnValueException;

/**
 * A simple mapping via a mapping table
 *
    * @deprecated -- use {@link GenericColumn} instead
 */
@Deprecated
public class TextColumn extends AbstractTableColumn {
    public TextColumn(TableTransformColumnData cData, DataSourceManager dsm) {
        super(cData, dsm);
    }

    @Override
    public ItemTableEntry valueFor(ItemSet rowData, ItemTableRow row)
            throws ColumnValueException {
        ItemRowSource source = ItemRowSource.forRecordSet(rowData, row);
        String mappedValue = stringValueFor(source);
        return new ItemTableEntry(mappedValue);
    }
}
