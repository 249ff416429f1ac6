package com.milaren.exporter.dte;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that organizes records based on the property
 * found under the specifier.
 *
 */
@Deprecated
class ItemSetOrganizeUtility
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ItemSetOrganizeUtility");
	
  private static final String CONST_ITEMNUMBER = "itemnumber";
  private static final String PREFIX_PROPERTY = "property:";
  
	/**
	 * Arranges the record sets according to the special arrangeList.
	 * If the arrange list is null or blank, it returns a copy of the original list.
	 * 
	 * This may be considered a complex method. To understand, examine the 
	 * helper methods first.
	 * 
	 * Arrangelist entries are either itemnumber or
	 * prefixed with property:.
	 * 
	 * @param recordSets the original record sets
	 * 
	 * @param arrangeByList the list of arrange rules to evaluate
	 * 
	 * @return the new record sets, filtered by the method. This is not "sorted" in any way.
	 */
	public static List<ItemSet> arrangeRecordSets(String transformID, List<ItemSet> recordSets, List<String> arrangeByList)
	{
		// A null or empty list returns a shallow copy, never the input list itself.
		if (arrangeByList == null || arrangeByList.isEmpty()) {
			return new ArrayList<ItemSet>(recordSets);
		}
		
		Map<String, ItemSet> returnSetsTable = new HashMap<String, ItemSet>();
		List<ItemSet> returnSets = new ArrayList<ItemSet>();

		for (ItemSet set : recordSets) {
			arrangeSet(transformID, set, arrangeByList, returnSets, returnSetsTable);
		}
	
		return returnSets;
	}
	
	/**
	 * Arranges the passed in record set into different sets according to arrangelist
	 * 
	 * @param set
	 * @param arrangeByList
	 * @param returnSets
	 * @param returnSetsTable
	 */
	private static void arrangeSet(String transformID, ItemSet set, List<String> arrangeByList, List<ItemSet> returnSets, Map<String, ItemSet> returnSetsTable)
	{
		for (ItemRecord rec : set.getRecords()) {
			arrangeRecord(transformID, set, rec, arrangeByList, returnSets, returnSetsTable);
		}
	}

	/**
	 * Takes the single record and arranges it based on the arrangelist. also handles
	 * merging article bag properties into new sets (arrangeby bagprops = arrangelist properties + bag props)
	 *
	 * @param sourceSet
	 * @param record
	 * @param arrangeByList
	 * @param returnSets
	 * @param returnSetsTable
	 */
	private static void arrangeRecord(String transformID, ItemSet sourceSet, ItemRecord record, List<String> arrangeByList, List<ItemSet> returnSets, Map<String, ItemSet> returnSetsTable)
	{
		// build identifier
    StringBuffer returnSetIDBuffer = new StringBuffer();
    StringBuilder returnSetKeyBuffer = new StringBuilder();
    // The set ID is the source set ID joined to each value with no separator; sets are
    // looked up by a separate length-prefixed key so distinct groups stay apart.
    returnSetIDBuffer.append(sourceSet.getID());
    Organizer.appendKeyPart(returnSetKeyBuffer, sourceSet.getID());
    List<String> propertyValues = new ArrayList<String>();
		for (String recordPropertyID : arrangeByList) {
			String value = null;
			// Any entry that is not "itemnumber" and is longer than the prefix is read as a
			// property, and the first 9 characters are dropped without checking that they are
			// "property:".
			if (recordPropertyID.equalsIgnoreCase(CONST_ITEMNUMBER)) {
				value = record.getItemNumber();
			}
			else if (recordPropertyID.length() > PREFIX_PROPERTY.length())  {
				String property = recordPropertyID.substring(PREFIX_PROPERTY.length());
        value = record.getPropertyValue(property);
        // A missing property logs an error but still goes on, adding null to the key as the text
        // "null".
        if (value == null) {
          logger.error("Invalid property specified in itemtransform '{}': property '{}' not found", transformID, recordPropertyID);
        }
        
			}
			else {
			  // Entries no longer than the prefix drop this record from the output altogether.
			  logger.error("unexpected arrangelist entry {} in itemtransform {}", recordPropertyID, transformID);
			  return;
			}

			propertyValues.add(value);
      returnSetIDBuffer.append(value);
      Organizer.appendKeyPart(returnSetKeyBuffer, value);
		}

		// found the itemset to append to
		String returnSetID = returnSetIDBuffer.toString();
		String returnSetKey = returnSetKeyBuffer.toString();
		// Sets are made on first use, so the output keeps first-seen order.
		if (returnSetsTable.containsKey(returnSetKey) == false) {
				// create the itemset, with internally generated ID
		    ItemSet set = new ItemSet(returnSetID, sourceSet.getID());
		    // add bag properties from grouping properties
		    for (int i=0; i<propertyValues.size(); i++) {
		    	String propKey = arrangeByList.get(i);
		    	 String propVal = propertyValues.get(i);
		    	 // Bag keys keep the full arrange entry, "property:" prefix and all, and the
		    	 // source set's bag properties are added after them.
		    	 set.addBagProperty(propKey, propVal);
		    }
		    // merge in bag properties from the original record
		    Map<String, String> sourceSetProperties = sourceSet.getBagProperties();
		    for (Map.Entry<String, String> property : sourceSetProperties.entrySet()) {
		    	String sourcePropertyKey = property.getKey();
		    	String sourcePropertyValue = property.getValue();
		    	set.addBagProperty(sourcePropertyKey, sourcePropertyValue);
		    }
		    returnSetsTable.put(returnSetKey, set);
		    returnSets.add(set);
		}
		// get the set from the table and add this record into it
		ItemSet set = returnSetsTable.get(returnSetKey);
		set.addRecord(record);
	}

}
