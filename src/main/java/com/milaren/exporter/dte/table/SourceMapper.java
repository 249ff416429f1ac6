/*
 * Translates a key into a value looked up in a data source table: it finds the row whose key
 * column equals the key and returns that row's cell in the value column. The public mapValue
 * returns the key unchanged for an identity map. Otherwise it fetches the data source from the
 * DataSourceManager with the given parameters, and when no row matches it falls back to the
 * missing-value override or rethrows.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.datasource.DataSource;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.exporter.dte.table.exceptions.SourceMapperException;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceMapper {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.exporter.dte.table.SourceMapper");
    protected final SourceMapData sourceMap;
    protected final DataSourceManager dsm;

    public SourceMapper(SourceMapData sourceMap, DataSourceManager dsm) {
        this.sourceMap = sourceMap;
        this.dsm = dsm;
    }

    /**
     * With a null missingValueOverride, a key that is not found surfaces as a
     * SourceMapperException.
     */
    public String mapValue(String keyValue, Map<String, String> parameters, String missingValueOverride)
            throws SourceMapperException {
        if (sourceMap.identity()) {
            return keyValue;
        }

        // The data source is fetched on every call, with the parameters as its arguments.
        DataSource dataSource = dsm.getDataSource(sourceMap.dataSource, parameters);

        try {
            return mapValue(dataSource, keyValue, sourceMap.keyColumn, sourceMap.valueColumn);
        } catch (SourceMapperException e) {
            if (missingValueOverride != null) {
                logger.info(DebugController.MODEL,
                        "In datasource={}: Using missingvalueoverride in column={} with value={}",
                        VarargHelper.va(sourceMap.dataSource, sourceMap.keyColumn,
                                missingValueOverride));
                return missingValueOverride;
            }
            throw e;
        }
    }

    private String mapValue(DataSource dataSource, String keyValue, String keyColumn,
            String valueColumn) throws SourceMapperException {
        int rowIndex = findRowWithValueInColumn(dataSource, keyValue, keyColumn);
        int columnIndex = dataSource.getColumnIndex(valueColumn);
        return dataSource.getValueAt(rowIndex, columnIndex);
    }

    private int findRowWithValueInColumn(DataSource dataSource, String keyValue, String keyColumn)
            throws SourceMapperException {
        int columnIndex = dataSource.getColumnIndex(keyColumn);
        int rowCount = dataSource.getRowCount();

        // -1 marks that no match has been found yet; with duplicates, the first matching row is
        // kept and each later match only logs an error. Keys [a, b, a] with key a give row 0 and
        // one error log.
        int result = -1;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String value = dataSource.getValueAt(rowIndex, columnIndex);
            // The match is exact, case-sensitive string equality.
            if (value.equals(keyValue)) {
                if (result == -1) {
                    result = rowIndex;
                } else {
                    logger.error(DebugController.MODEL,
                            "In datasource={}: Multiple entries found in column={} with value={}",
                            VarargHelper.va(sourceMap.dataSource, keyColumn, keyValue));
                }
            }
        }

        if (result == -1) {
            // This exception is what the public mapValue replaces with the override when one is
            // given.
            throw new SourceMapperException(sourceMap.dataSource, keyColumn, keyValue);
        }
        return result;
    }

}
