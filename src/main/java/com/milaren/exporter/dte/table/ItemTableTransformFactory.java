/*
 * Builds an ItemTable from item sets according to tableizer data. The constructor creates the
 * column calculators, the row sorter and the column descriptors once. createTable then turns each
 * non-null, non-empty set into a row, sorts the rows and wraps them with the headers and
 * descriptors. A row is filled column by column in the column map's iteration order. A failing
 * column gets an error entry instead of stopping the table.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.api.Configuration;
import com.milaren.core.api.Manager;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.exporter.dte.ItemSet;
import com.milaren.exporter.dte.ItemTable;
import com.milaren.exporter.dte.ItemTableColumn;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableFactory;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.exporter.dte.table.exceptions.ColumnValueException;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemTableTransformFactory implements ItemTableFactory {
    private static final Logger logger =
    		LoggerFactory.getLogger(
    				"com.milaren.exporter.dte.table.ItemTableTransformFactory");
    
    private final Map<String, TableTransformColumn> columns;

    private final List<String> headers;

    private final ItemTableRowSorter rowSorter;

    private final List<ItemTableColumn> itemTableColumns;
    
    public ItemTableTransformFactory(TableizerData data, Manager manager) {
        
        Configuration configuration = manager.getConfiguration();
        DataSourceManager dsm  = manager.getDataSourceManager();
        
        headers = data.getHeaders();

        columns = initColumns(data, configuration, dsm);
        
        // initRowSorter checks names against the columns map, so the columns must be built before
        // it runs.
        rowSorter = initRowSorter(data);
        
        itemTableColumns = createItemTableColumns(data);

    }
    


    private ItemTableRowSorter initRowSorter(TableizerData data) {
        List<String> sortOrder = data.sortOrder();
        
        // A single unknown column in the sort order turns sorting off entirely; the remaining
        // valid columns are not used either.
        for (String columnId: sortOrder ){
            if( ! columns.containsKey(columnId) ){
                logger.error(
                        DebugController.MODEL,
                        "Sort order references non-existing column='{}' on tableizer '{}'",
                        columnId, data.getID()
                        );
                
                sortOrder = Collections.emptyList();
                break;
            }
        }
                
        return new ItemTableRowSorter(sortOrder);
    }



    @Override
    public void init() {
        // Do nothing
    }
    
    private List<ItemTableColumn> createItemTableColumns(TableizerData data) {
        List<ItemTableColumn> result = new ArrayList<>(columns.size());
        
        for (TableTransformColumnData each : data.getColumns() ){
            ItemTable.ColumnValueType valueType = each.valuetype;
            // The column id serves as both the id and the name of the descriptor, and descriptors
            // follow the order of the column data rather than the map.
            ItemTableColumn itc = new ItemTableColumn(each.getId(), each.getId(), valueType);
            result.add(itc);
        }                
        
        return result;
    }



    private Map<String, TableTransformColumn> initColumns(
            TableizerData data,
            Configuration configuration, DataSourceManager dsm) 
    {
                
        
        TableTransformColumnFactory cFactory = new TableTransformColumnFactory(configuration, dsm );
        return cFactory.createColumns( data.getColumns() );
    }

    @Override
    public ItemTable createTable(Collection<ItemSet> recordSets) {
        
        List<ItemTableRow> rows = new ArrayList<>(recordSets.size());
        
        // Null sets and sets without records are logged and skipped, so the table can have fewer
        // rows than there were sets.
        for (ItemSet itemSet : recordSets){
            if( itemSet == null ){
                logger.error("DEVERROR - the itemSet is null. Should never have been added");
                continue;
            }
            
            if( !itemSet.getRecords().iterator().hasNext() ){
                logger.error("createTable - encountered an empty bag {}",itemSet.getID());
                continue;
            }
            
            ItemTableRow row = createRow(itemSet);
            rows.add(row);
        }                
        
        rows = rowSorter.sort(rows);
        
        return new ItemTable(headers, rows, itemTableColumns);
    }
    

    private ItemTableRow createRow(ItemSet rowData) {
        
        // A column's source can read this row's cells through ItemRowSource.getColumnValue, so
        // only cells set earlier in the map's iteration order are available to it.
        ItemTableRow row = new ItemTableRow(columns.size());
        for (Map.Entry<String, TableTransformColumn> entry : columns.entrySet()) {
            
            String columnId = entry.getKey();
            TableTransformColumn column = entry.getValue();
            ItemTableEntry value = getColumnValueFor(column, row, rowData);
            row.setValue(columnId, value);
        }        
        
        return row;
    }
    
    private ItemTableEntry getColumnValueFor(
            TableTransformColumn column, ItemTableRow row, ItemSet rowData) 
    {
        // A ColumnValueException is logged with the column id and replaced by an error entry, so
        // one bad cell does not abort the table; other exceptions propagate.
        try {
            return column.valueFor(rowData, row);
        } 
        catch(ColumnValueException e) {
            logger.error(
                    DebugController.MODEL,
                    "Could not create value for row in column : "+column.getID(),
                    e
                    );
            new ItemTableEntry("'MODEL ERROR'" );
            return ItemTableEntry.createErrorEntry();
            
        }
    }

}
