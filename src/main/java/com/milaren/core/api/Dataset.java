package com.milaren.core.api;

import com.milaren.core.proto.GridTable;
import com.milaren.core.system.io.ResourceLocator;
import com.milaren.util.Selectable;

import java.util.List;
import java.util.Map;

/*
 * 
 * Base Dataset class for accessing configuration data
 * It currently supports four kinds of datatypes:
 * - Proto
 * - Table
 * - List
 * - Constant
 * 
 */

public interface Dataset extends Selectable {

	public String getName();

	// Proto related functions:
	/**
	 * returns true if proto name exist in currently loaded configuration model.
	 * 
	 * @param name
	 *            is the name of the proto
	 * 
	 * @return Returns true if the proto exists
	 */
	public boolean existProto(String name);

	// Table related functions:
	/**
	 * returns true if table name exist in currently loaded configuration model.
	 * 
	 * @param name
	 *            is the name of the table
	 * 
	 * @return Returns true if the table exists
	 */
	public boolean existTable(String name);  

	// List related functions:
	/**
	 * returns true if list name exist in currently loaded configuration model.
	 * 
	 * @param name
	 *            is the name of the list
	 * 
	 * @return Returns true if list exists
	 */
	public boolean existList(String name);  

	/**
	 * 
	 * gets a list. The data model handles this
	 * 
	 * @param name
	 *            is the name of the list
	 * 
	 * @return Returns String list
	 */
	public List<String> getListAsStrings(String name);  

	// Constant related functions:
	/**
	 * returns true if constant name exist in currently loaded configuration
	 * model.
	 * 
	 * @param name
	 *            is the name of the constant
	 * 
	 * @return returns true if constant exists
	 */
	public boolean existConstant(String name);  

	/**
	 * gets a constant from the data model
	 * 
	 * @param name
	 *            is the name of the constant
	 * 
	 * @return the constant or empty if it was not found
	 * 
	 * 
	 */
	public String getConstantValue(String name);

	// Common Table and Constant related functions:
	
	/**
	 * gets a key for a table. The data model handles this
	 * 
	 * @param tablename
	 *            the unique identifier for the table
	 * @param key
	 *            the key for which the info should be looked up
	 * 
	 * @return the info according to the key in the .mdl file
	 */
	public String lookupInTable(String tablename, String key); 

	/**
	 * Get Proto table as Map<key,value>.
	 * 
	 * @param name
	 *            is the name of the table
	 * 
	 * @return Map<key,value> or empty Map if not present
	 */
	public Map<String, String> getTableAsMap(String name);   

	///////////////////////////////////////
	// Handling of GRID table lookups
	//////////////////////////////////////

	/**
	 * checks whether the given table name is defined as a GridTable file
	 * reference and was loaded by the DataFactory into a separate datastructure
	 * 
	 * @param name
	 *            the table name
	 * @return true if the table was defined as a GridTable
	 */
	public boolean existGridTable(String name);

	/**
	 * gets the cached GridTable
	 * 
	 * @param locator
	 *            for common resource locator
	 * @param name
	 *            is the name of the GridTable
	 */
	public GridTable getGridTable(ResourceLocator locator,
			String name);

}
