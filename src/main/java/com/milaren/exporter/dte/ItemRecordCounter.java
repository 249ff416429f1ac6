package com.milaren.exporter.dte;

import com.milaren.core.api.Dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ItemRecordCounter takes the given array/collection and counts how many times an
 * equivalent element occurs. this is a general facility that could be used more
 * than once within a single item transform (for sub/super structures)
 * 
 * If the constructor gets a null Dataset, then the object is still functional,
 * just a plain item counter (i.e. no "normalization" is done). This needs to be
 * the default behavior.
 * 
 */
public class ItemRecordCounter
{
	/**
	 * Without a Dataset nothing is normalized, and records are merged only by ItemRecord.equals on
	 * their full properties.
	 */
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ItemRecordCounter");

	/**** private statics and fields ****/

	/** fallback to default name, matches conventional usage **/
	public static final String DEFAULT_ITEM_COUNT = "count";

	/** The names of the lists to expect in the transform isd file. */
	private static final String LIST_SUPPRESS_PROPERTIES = "suppress_properties";
	private static final String LIST_INCLUDEONLY_PROPERTIES = "includeonly_properties";
	private static final String LIST_SUPPRESS_GROUPS = "suppress_groups";
	private static final String LIST_INCLUDEONLY_GROUPS = "includeonly_groups";

	/** the name of the constants to expect in the transform isd file. */
	private static final String CONSTANT_COUNTPROPERTY = "countproperty";
	private static final String CONSTANT_OUTPUT_COUNTPROPERTY = "outputcount";
	
	private List<String> suppress_properties = null;
	private List<String> includeonly_properties = null;
	private List<String> suppress_groups = null;
	private List<String> includeonly_groups = null;
	/**
	 * Both names default to "count", and a configured countproperty also becomes the output name
	 * unless outputcount sets it apart.
	 */
	private String count_property = DEFAULT_ITEM_COUNT;	
	private String outputcount = DEFAULT_ITEM_COUNT;
	private boolean normalizeRecords = false;

	public ItemRecordCounter(Dataset data)
	{
		super();
		if (data != null) {
			normalizeRecords = true;
			initData(data);
		}
	}

	/**** methods *****/

	/**
	 * initializes the transform to behave as dictated by the dataset arg passed
	 * in the constructor.
	 * 
	 * @param data
	 *          The dataset to get the specific parameters from, assumed to be a
	 *          non-null Dataset.
	 */
	private void initData(Dataset data)
	{
		// test for the lists
		if (data.existList(LIST_SUPPRESS_PROPERTIES)) {
			suppress_properties = data.getListAsStrings(LIST_SUPPRESS_PROPERTIES);
		}
		if (data.existList(LIST_INCLUDEONLY_PROPERTIES)) {
			includeonly_properties = data.getListAsStrings(LIST_INCLUDEONLY_PROPERTIES);
		}
		if (data.existList(LIST_SUPPRESS_GROUPS)) {
			suppress_groups = data.getListAsStrings(LIST_SUPPRESS_GROUPS);
		}
		if (data.existList(LIST_INCLUDEONLY_GROUPS)) {
			includeonly_groups = data.getListAsStrings(LIST_INCLUDEONLY_GROUPS);
		}

		if (data.existConstant(CONSTANT_COUNTPROPERTY)) {
			count_property = data.getConstantValue(CONSTANT_COUNTPROPERTY);
			// Output name follows the count property here, and the outputcount constant read next
			// can replace it.
			outputcount = count_property;
		}
		
		if (data.existConstant(CONSTANT_OUTPUT_COUNTPROPERTY)) {
			outputcount = data.getConstantValue(CONSTANT_OUTPUT_COUNTPROPERTY);
		}
	}

	/**
	 * finds the count of this record (if it is being counted within an
	 * aggregate).
	 * 
	 * @param itemRecord
	 *          the record for which the count is desired
	 * 
	 * @return the count of how many times this record occurs, or 1 if it is unspecified or invalid
	 */
	private int findItemCount(ItemRecord itemRecord) {
		return findItemCount(itemRecord, count_property);
	}

	/**
	 * finds the count of this record (if it is being counted within an
	 * aggregate).
	 * 
	 * @param itemRecord
	 *          the record for which the count is desired
	 * @param countProperty
	 *          the name of the property to search for as the count 
	 * @return the count of how many times this record occurs. Returns 1 if the count 
	 *         property does not exist and returns 1 if the format is an invalid integer.
	 */
	public static int findItemCount(ItemRecord itemRecord, String countProperty) {
		// Missing or non-integer values count as 1, so "2.5" logs an error and counts 1.
		String itemCountStr = itemRecord.getPropertyValue(countProperty);
		if (itemCountStr != null) {
			try {
				return Integer.parseInt(itemCountStr);
			}
			catch (NumberFormatException e) {
				logger.error("The property '" + countProperty + "' is not a valid integer: " + itemCountStr, e);
				return 1;
			}
		}
		else {
			return 1;
		}
	}
	
	/**
	 * finds the count of this record (if it is being counted within an
	 * aggregate).
	 * 
	 * @param itemRecord
	 *          the record for which the count is desired
	 * 
	 * @return the count of how many times this record occurs as a double, or 1 if it is unspecified or invalid
	 */
	public double findItemCountDouble(ItemRecord itemRecord)
	{
	  return findItemCountDouble (itemRecord, count_property);
	}
	
	/**
	 * finds the count of this record (if it is being counted within an
	 * aggregate).
	 * 
	 * @param itemRecord
	 *          the record for which the count is desired
   * @param countProperty
   *          the name of the property to search for as the count 	   
	 * @return the count of how many times this record occurs as a double. Returns 1 if the count 
	 *         property does not exist and returns 1 if the format is an invalid double.
	 *         A ',' used as decimal separator is replaced with '.'
	 */
	public static double findItemCountDouble(ItemRecord itemRecord, String countProperty)
	{
		String itemCountStr = itemRecord.getPropertyValue(countProperty);
		if (itemCountStr != null) {
			// Only a comma after the first character is replaced, so "1,5" becomes 1.5, while ",5"
			// is left as is and fails to parse, counting 1.
			if (itemCountStr.indexOf(",") > 0) {
			  logger.error("The count property contains the character ',' which is not legaland will be replaced with '.'");
				itemCountStr = itemCountStr.replace(',', '.');
			}
			try {
				// Double.valueOf also accepts forms such as "NaN" or "1e3", which pass through
				// unchanged.
				return Double.valueOf(itemCountStr);
			}
			catch (NumberFormatException e) {
				logger.error("The property " + countProperty + " is not a valid number: " + itemCountStr, e);
				return 1;
			}
		}
		else {
			return 1.0;
		}
	}	
	
	
	/**
	 * Counts all of the collection items (present as a bag). This can return one
	 * or more ItemRecordCount objects. Use the getRecord method to obtain the
	 * records of these count objects.<br>
	 * Returns an empty iterator if no results exist (never null)
	 * 
	 * @param itemRecords
	 *          iterator over the records to sum
	 * @return a collection of ItemRecordCounts, one for each type of equivalent
	 *         item record
	 */
	public Iterator<ItemRecordCount> countRecords(Iterator<ItemRecord> itemRecords)
	{	  
		List<ItemRecordCount> counters = new ArrayList<ItemRecordCount>();
		while (itemRecords.hasNext()) {
			ItemRecord itemRecord = itemRecords.next();
			// The count is read before normalizing, because normalizeRecord drops the count
			// property.
			int itemCount = findItemCount(itemRecord);
			itemRecord = normalizeRecord(itemRecord);
			// normalizeRecord never returns null in the code shown, so this skip does not fire.
			if (itemRecord == null) {
				continue;
			}
			
			// Linear search over the results found so far, so the cost grows with the square of
			// the number of distinct records.
			ItemRecordCount counter = matchRecord(counters, itemRecord);
			if (counter != null) {
				counter.incrementCount(itemCount);
			}
			else {
				// First record of each kind becomes the representative, and later equal records
				// only add to its count.
				counters.add(new ItemRecordCount(itemRecord, itemCount));
			}
		}
		return counters.iterator();
	}
	
	/**
   * Counts all of the collection items (present as a bag). This can return one
   * or more ItemRecordCount objects. Use the getRecord method to obtain the
   * records of these count objects.<br>
   * Returns an empty iterator if no results exist (never null)
   * 
   * @param itemRecords
   *          iterator over the records to sum
   * @return a collection of ItemRecordCounts, one for each type of equivalent
   *         item record
   */
  public Iterator<ItemRecordCount> countRecordsDouble (Iterator<ItemRecord> itemRecords)
  {   
    List<ItemRecordCount> counters = new ArrayList<ItemRecordCount>();
    while (itemRecords.hasNext()) {
      ItemRecord itemRecord = itemRecords.next();
      double itemCount = findItemCountDouble(itemRecord);
      itemRecord = normalizeRecord(itemRecord);
      if (itemRecord == null) {
        continue;
      }
      
      ItemRecordCount counter = matchRecord(counters, itemRecord);
      if (counter != null) {
        counter.incrementCount(itemCount);
      }
      else {
        counters.add(new ItemRecordCount(itemRecord, itemCount));
      }
    }
    return counters.iterator();
  }
	

	/**
	 * checks the given aggregate collection to see if an equivalent record
	 * currently exists.
	 * 
	 * @param counters
	 *          the list of records, which each contain their sum count.
	 * @param itemRecord
	 *          the item record to match with
	 * @return the matching counter if one was found, null otherwise.
	 */
	private ItemRecordCount matchRecord(List<ItemRecordCount> counters, ItemRecord itemRecord)
	{
		for (Iterator<ItemRecordCount> iterVec = counters.iterator(); iterVec.hasNext();) {
			ItemRecordCount rec = iterVec.next();
			ItemRecord oldrec = rec.getRecord();
			if (oldrec.equals(itemRecord)) {
				return rec;
			}
		}
		return null;
	}

	/**
	 * Normalizes the given input item record to return the new version. The
	 * DataSet input determines which properties to include, and which to omit
	 * 
	 * @param itemRecord
	 *          the original item record
	 * @return the normalized record, or the input record if normalization is off
	 */
	private ItemRecord normalizeRecord(ItemRecord itemRecord)
	{
		// When normalizing is off the original record is used, so its own count property also
		// takes part in equality.
		if (normalizeRecords != true) {
			return itemRecord;
		}
		
		// Normalized records have a null source, so toString on them throws.
		ItemRecord newRecord = new ItemRecord(null, itemRecord.getItemNumber());
		for (Iterator<String> keys = itemRecord.getPropertyKeys(); keys.hasNext();) {
			String key = keys.next();
			// don't add the count property
			if (count_property.equals(key))
				continue;
			// don't add if you've got includeonly and it's not included
			if (includeonly_properties != null && !includeonly_properties.contains(key))
				continue;
			// don't add if you've got suppress and it's suppressed
			if (suppress_properties != null && suppress_properties.contains(key))
				continue;
			// if you got here, grab it
			String value = itemRecord.getPropertyValue(key);
			newRecord.addProperty(key, value);
		}
		
		// Group filters apply to group names only; the special bag and group IDs are not copied.
		for (Map.Entry<String, List<Map<String, String>>> group : itemRecord.getGroups().entrySet()) {
			String groupkey = group.getKey();
			if (includeonly_groups != null && !includeonly_groups.contains(groupkey))
				continue;
			if (suppress_groups != null && suppress_groups.contains(groupkey))
				continue;

			// FIXME need to put all groups
			List<Map<String, String>> groupList = group.getValue();
			for (Map<String, String> map : groupList) {
				Map<String, String> newmap = new HashMap<String, String>();
				// Each source map is merged into one group on the new record.
				newRecord.addPropertyGroup(groupkey, map);
			}
		}

		return newRecord;
	}
}
