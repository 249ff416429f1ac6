/*
 * Produces one table cell from a set of records. Columns of value type TEXT yield strings; every
 * other type yields a BigDecimal. With the item-sum flag set, text values from every record are
 * joined with the delimiter, optionally in sorted order, and numeric values from every record are
 * added up. Without the flag, only the whole set (for text) or its first record with the bag
 * properties (for numbers) is used. Each numeric value is the column's string value times its
 * column factor, both parsed as BigDecimal.
 */
package com.milaren.exporter.dte.table;

import com.milaren.core.api.Configuration;
import com.milaren.core.datasource.DataSourceManager;
import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemSet;
import com.milaren.exporter.dte.ItemTable;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.exporter.dte.table.exceptions.ColumnValueException;
import com.milaren.exporter.dte.table.exceptions.NumberColumnException;
import com.milaren.util.debug.DebugController;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericColumn extends AbstractTableColumn{
	
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.table.GenericColumn");	
	
	
	private final ColumnFactor columnFactor;
	private final boolean doSum;
	private final Configuration configuration;

    private boolean isNumber;

    private String delimiter = ", ";

    private String sortparam = null;
	
	
	public GenericColumn(
			TableTransformColumnData cData,
			DataSourceManager dsm,
			Configuration configuration) 
	{
		super(cData,dsm);
		
		this.columnFactor = cData.columnFactor;
		this.doSum = cData.itemSum;
		this.configuration = configuration;
		
		// Any type other than TEXT, BOOLEAN included, takes the numeric path, so its values must
		// parse as numbers.
		this.isNumber = ( cData.valuetype != ItemTable.ColumnValueType.TEXT);
		
		this.delimiter = cData.delimiter;
		this.sortparam = cData.sortparam;
		
		// Summing text is allowed and concatenates values; a warning is all that is logged.
		if( !isNumber && doSum ) {
		    logger.warn(DebugController.PROTOTYPE,"'itemsum' specified on a text-column '{}'. Tentative support.", id);
		}
		
	}
	
	@Override
	public ItemTableEntry valueFor(ItemSet rowData, ItemTableRow row) throws ColumnValueException {
	    if ( isNumber ) {
	        return numberValueFor(rowData, row);
	    }
	    else{
	        return textValueFor(rowData, row);
	    }
    }
	
	/**
	 * Try to make nice lists
	 * 
	 * @param rowData
	 * @param row
	 * @throws ColumnValueException
	 */

	private ItemTableEntry textValueFor(ItemSet rowData, ItemTableRow row) throws ColumnValueException {
        
        if (doSum) {
            String result = concatenateFor(rowData, row);
            return new ItemTableEntry(result);
        }
        else {
            // Reads from the set's first record together with the set's bag properties, so bag
            // values take precedence over record properties.
            ItemRowSource source = ItemRowSource.forRecordSet(rowData, row);            
            String mappedValue = stringValueFor(source);            
            return new ItemTableEntry(mappedValue);
        }
        
    }

    /**
     * Example: records with values a, b and c and the delimiter ", " give "a, b, c", and a set
     * without records gives the empty string. Each record is read without bag properties.
     */
    private String concatenateFor(ItemSet rowData, ItemTableRow row) throws ColumnValueException {
        StringBuilder result = new StringBuilder();
        List<ItemRecord> items = getSortedRecords(rowData);
        boolean isfirst = true;
        
        for (ItemRecord record : items) {
            ItemRowSource source = ItemRowSource.forRecord(record, row, Collections.emptyMap());
            String value = stringValueFor(source);
            if ( isfirst ) {
                isfirst = false;
                result.append(value);
            }
            else{
                result.append(delimiter);
                result.append(value);
            }
        }
                
        return result.toString();
    }

    
    /**
     * Without a sort parameter, records keep the set's own order.
     */
    private List<ItemRecord> getSortedRecords(ItemSet items) {
        if ( sortparam == null ){ 
            return items.getRecords();
        }        
        return items.getSortedRecords(sortparam);        
    }

    private ItemTableEntry numberValueFor(ItemSet rowData, ItemTableRow row) throws ColumnValueException {
	        
	        BigDecimal result;
	        
	        if (doSum) {
	            result = sumFor(rowData, row);
	        }
	        else{
	            // Without summing, only the first record is used, but the bag properties are
	            // available to it.
	            result = numberValueFor(rowData.firstRecord(), row, rowData.getBagProperties());
	        }
	        
	        return new ItemTableEntry(result);
	    }
    
    /**
     * Example: records with values 2 and 3 and a constant factor of 10 give 20 + 30 = 50, and no
     * records gives zero. Bag properties are not passed per record.
     */
    private BigDecimal sumFor(ItemSet rowData, ItemTableRow row) 
            throws ColumnValueException 
    {
        BigDecimal sum = BigDecimal.ZERO;

        for (ItemRecord record : rowData.getRecords()) {
            BigDecimal result = numberValueFor(record, row, Collections.emptyMap());
            sum = sum.add(result);
        }

        return sum;
    }
    
    /**
     * Translate each record into a number if possible.
     * 
     * @param record
     * @param row
     * @param bagProperties
     * @throws NumberColumnException
     */
	private BigDecimal numberValueFor(ItemRecord record, ItemTableRow row, Map<String,String> bagProperties) 
			throws ColumnValueException 
	{
	    
		ItemRowSource source = ItemRowSource.forRecord(record, row, bagProperties);
		String value = stringValueFor(source);
		
		// Resolved per record, so a PROPERTY factor can differ from one record to the next.
		String factor = columnFactorFor(record);
		
		return multiplyAsBigDecimals(value, factor);
	}
	
	/**
	 * Tries to represent the value of each record as a Bigdecimal and to multiply the value 
	 * with the columnfactor.
	 * 
	 * @param value
	 * @param factor
	 * @throws NumberColumnException
	 */
    private BigDecimal multiplyAsBigDecimals(String value, String factor) 
			throws ColumnValueException 
	{
		// Example: value "1.5" and factor "2" give 3.0, and "abc" with any factor raises a
		// NumberColumnException.
		try {
			BigDecimal v = new BigDecimal(value);
			BigDecimal f = new BigDecimal(factor);
			
			return v.multiply(f);
		} catch (NumberFormatException e) {
		    String message = "On column=%s: One of sourcevalue=%s or columnfactor=%s could not be represented as a number";
			// The message names both strings, since either parse may have failed.
			throw new NumberColumnException(String.format( message, id, value, factor ),e);
		}
	}

	private String columnFactorFor(ItemRecord record) {
	    
		ColumnFactor.ColumnFactorSource source = ColumnFactor.ColumnFactorSource.forRecord(record, this.configuration);
		
		return columnFactor.stringValueFor(source);
	}
}
