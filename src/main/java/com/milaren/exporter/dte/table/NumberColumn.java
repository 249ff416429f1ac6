/*
 * Computes a numeric table cell from a set of item records. Each record's source string, obtained
 * through the inherited stringValueFor, is multiplied by a column factor resolved for that record.
 * Depending on the itemsum flag, either the first record's product alone is used, or the products
 * of all records are added up. Both paths go through the private per-record valueFor, which parses
 * both strings as BigDecimal, so the arithmetic stays exact decimal.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.api.Configuration;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemSet;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.exporter.dte.table.ColumnFactor.ColumnFactorSource;
import com.milaren.exporter.dte.table.exceptions.ColumnValueException;
import com.milaren.exporter.dte.table.exceptions.NumberColumnException;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

@Deprecated
public class NumberColumn extends AbstractTableColumn {

    /**
     * When the column tag had no columnfactor subtag, this is ColumnFactor.UnitColumnFactor (see
     * TableTransformColumnData).
     */
    private final ColumnFactor columnFactor;
    private final boolean doSum;
    private final Configuration configuration;

    public NumberColumn(TableTransformColumnData cData, DataSourceManager dsm,
            Configuration configuration) {
        super(cData, dsm);
        columnFactor = cData.columnFactor;
        doSum = cData.itemSum;
        this.configuration = configuration;
    }

    @Override
    public ItemTableEntry valueFor(ItemSet rowData, ItemTableRow row)
            throws ColumnValueException {
        // With itemsum off, only the first record is read, and the set's bag properties go along
        // with it; with itemsum on, every record is read without bag properties.
        BigDecimal result = doSum ? sumFor(rowData, row) : valueFor(
                rowData.firstRecord(), row, rowData.getBagProperties());
        return new ItemTableEntry(result);
    }

    private BigDecimal sumFor(ItemSet rowData, ItemTableRow row)
            throws ColumnValueException {
        BigDecimal sum = BigDecimal.ZERO;
        for (ItemRecord record : rowData.getRecords()) {
            // Each record is read with an empty bag-property map, unlike the single-record path;
            // an empty record list yields ZERO.
            BigDecimal result = valueFor(record, row, Collections.<String, String> emptyMap());
            sum = sum.add(result);
        }
        return sum;
    }

    private BigDecimal valueFor(ItemRecord record, ItemTableRow row, Map<String, String> bagProperties)
            throws ColumnValueException {
        ItemRowSource source = ItemRowSource.forRecord(record, row, bagProperties);
        String value = stringValueFor(source);
        String factor = columnFactorFor(record);
        // Example: value "2.5" and factor "4" give 10.0, with a scale of 1 because BigDecimal adds
        // the scales 1 and 0.
        return multiplyAsBigDecimals(value, factor);
    }

    private BigDecimal multiplyAsBigDecimals(String value, String factor)
            throws ColumnValueException {
        try {
            BigDecimal v = new BigDecimal(value);
            BigDecimal f = new BigDecimal(factor);
            return v.multiply(f);
        } catch (NumberFormatException e) {
            String message = "On column=%s: One of sourcevalue=%s or columnfactor=%s could not be represented as a number";
            throw new NumberColumnException(String.format(message, id, value,
                    factor), e);
        }
    }

    /**
     * The factor is resolved anew for each record, because its source is built from that record
     * together with the shared configuration.
     */
    private String columnFactorFor(ItemRecord record) {
        ColumnFactorSource source = ColumnFactorSource.forRecord(record, configuration);
        return columnFactor.stringValueFor(source);
    }

}
