/*
 * Gives column calculators read access to one record, the row being built and the bag properties
 * of its set. When it wraps a whole set, the first record stands in for it, and a set with more
 * than one record is marked non-unique. Property lookups prefer the bag properties and fall back
 * to that record.
 */
package com.milaren.exporter.dte.table;

import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemSet;
import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;
import com.milaren.util.debug.DebugController;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemRowSource {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.table.ItemRowSource");   
	
	private final ItemRecord record;
	private final ItemTableRow row;
	private final Map<String,String> bagProperties;
	/**
	 * Cleared only by the set constructor, and read only to decide whether a fallback lookup logs
	 * a warning.
	 */
	private boolean uniquerecord = true;
	
	private ItemRowSource(ItemRecord record, ItemTableRow row, Map<String,String> bagProperties) {
		super();
		this.record = record;
		this.row = row;
		this.bagProperties = bagProperties;		
	}
	
	private ItemRowSource( ItemSet set, ItemTableRow row) {
		this(set.firstRecord(),row,set.getBagProperties());
		if ( set.getRecords().size() > 1 ){
			uniquerecord = false;
		}
	}

	
	/**
	 * If values are organized in bags - return the property of that bag.
	 * Otherwise from the first record.
	 * 
	 * @param sourceId
	 */
	public String getItemProperty(String sourceId) {
		// Without bags, the value is read straight from the record and no uniqueness warning is
		// logged.
		if ( bagProperties.isEmpty() ){
			return record.getPropertyValue(sourceId);
		}
		
		if ( bagProperties.containsKey(sourceId) ) {
			return bagProperties.get(sourceId);
		}
		
		// Example: for a set of three records whose bag map lacks this property, the first
		// record's value is returned and a warning is logged.
		if( ! uniquerecord  ){
			logger.warn(
					DebugController.MODEL,
					"Please be aware that the value of property={} may be non-unique. Use the organizer to organize properties into unique bags.",
					sourceId
					);                       
		}
		
		return record.getPropertyValue(sourceId);
	}
	
	/**
	 * Reads from the row under construction, so only cells already set on that row can be found.
	 */
	public ItemTableEntry getColumnValue(String sourceId) {
		return row.getValue(sourceId);
	}

	
	/**
	 * Gets the value of the property for the first group on the given column
	 * 
	 * @param columnId
	 * @param property
	 */
	public String getFirstGroupProperty(String columnId, String property) {
	    // Returns null when the property is null or the record's first group for that column is an
	    // empty map.
	    if ( property == null) return null;
		Map<String, String> firstGroup = record.getFirstGroup(columnId);
		
		if( firstGroup.isEmpty() ) {			
			return null;
		}		
		
		return firstGroup.get(property);
	}
	
	public static ItemRowSource forRecord(ItemRecord record, ItemTableRow row, Map<String,String> bagProperties) {
		return new ItemRowSource(record, row, bagProperties);
	}
	
	public static ItemRowSource forRecordSet(ItemSet set, ItemTableRow row) {
	    if ( ! set.getRecords().iterator().hasNext()) {
	        logger.error("forRecordSet - creating ItemRowSource for an empty ItemSet {}",set);
	        return null;
	    }
		return new ItemRowSource(set, row);
	}
}
