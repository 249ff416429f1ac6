/*
 * Builds the column objects of a table transform from their parsed definitions and keys them by
 * column id. createColumns walks the definitions in order and hands each one to createColumn,
 * which chooses a column by the definition's type. The configuration and data source manager given
 * to the constructor go into each column created.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.api.Configuration;
import com.milaren.core.datasource.DataSourceManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableTransformColumnFactory {
    private static final Logger logger = LoggerFactory.getLogger(TableTransformColumnFactory.class);

    private final Configuration configuration;
    private final DataSourceManager dsm;

    public TableTransformColumnFactory(Configuration configuration, DataSourceManager dsm) {
        this.configuration = configuration;
        this.dsm = dsm;
    }

    public Map<String, TableTransformColumn> createColumns(List<TableTransformColumnData> cDatums) {
        // A LinkedHashMap keeps the definitions' order. A repeated id replaces the earlier column
        // but keeps its first position.
        Map<String,TableTransformColumn> result = new LinkedHashMap<>(cDatums.size());

        for (TableTransformColumnData cData : cDatums) {
            TableTransformColumn column = createColumn(cData);
            result.put(cData.getId(), column);
        }

        return result;
    }

    private TableTransformColumn createColumn(TableTransformColumnData cData) {

        switch (cData.type) {
            case TEXT:
                return new GenericColumn(cData, dsm, configuration);
            case CALCULATION:
                logger.error(
                        "The 'calccolumn' has been removed after being deprecated. " +
                        "Please use the 'scriptcolumn' instead. " +
                        "Found for column with id={}", cData.id
                );
                // No break follows, so a calculation definition is built exactly like a script
                // column.
                logger.info("Attempting to create a scriptcolumn instead");
              // fall through
            case SCRIPT:
                return new GenericColumn(cData, dsm, configuration);
            case NUMBER:
                return new GenericColumn(cData, dsm, configuration);
            // A null returned here is still stored under the column's id by createColumns.
            default:
                // should never happen.
                return null;
        }
    }
}
