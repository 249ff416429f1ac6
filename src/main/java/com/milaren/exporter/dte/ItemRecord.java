package com.milaren.exporter.dte;

import com.milaren.core.api.BaseComponent;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for export items. It serves as a wrapper that contains a
 * source (an RVM component) and a converter readable item number. Additionally,
 * it manages translations from the physical properties of the RVM component into
 * the properties expected from an item record.
 * 
 * This is also where grouped properties are stored.
 * 
 */
public final class ItemRecord
{

	/**** private statics and fields ****/

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ItemRecord");

	/** built-in property names **/
	public static final String PROPERTY_ITEM = "item";
	/**
	 * Names in SPECIAL_PROPERTY_NAMES are stored in specialProperties and not in
	 * ungroupedProperties, so getPropertyKeys never lists them.
	 */
	public static final String PROPERTY_BAGID = "bagid";
	public static final String PROPERTY_GROUPID = "groupid";

	/**
	 * For capability to iterate over all special property names. Not rational to
	 * make this a publicly viewable constant and therefore not made as such.
	 **/
	private static final List<String> SPECIAL_PROPERTY_NAMES = Arrays.asList(new String[] { PROPERTY_ITEM, PROPERTY_BAGID,
			PROPERTY_GROUPID });

	/**
	 * static function, checks if the property name is considered a special
	 * property.
	 * 
	 * @param key
	 * @return
	 */
	public static final boolean isSpecialProperty(String key)
	{
		return SPECIAL_PROPERTY_NAMES.contains(key);
	}

	private final BaseComponent source;

	/**
	 * because multi-key groups can exist, this maps the group name to the list
	 * of key-value pairs within that group. In practice, most lists will be
	 * size 1.
	 */
	private final Map<String, List<Map<String, String>>> propertyGroups = new HashMap<String, List<Map<String, String>>>();

	/**
	 * Store the properties that are NOT grouped. The vast majority of items
	 * should only deal with their property map and not the group map
	 */
	private final Map<String, String> ungroupedProperties = new HashMap<String, String>();
	/** Store the bag and group id properties separately **/
	private final Map<String, String> specialProperties = new HashMap<String, String>();

	/**** methods *****/

	/**
	 * Default-less, mandatory constructor
	 * 
	 * @param source
	 * @param itemNumber
	 */
	ItemRecord(BaseComponent source, String itemNumber)
	{
		// Item number goes through addProperty, so it lands in specialProperties, and a null
		// itemNumber is logged and never stored.
		this.source = source;
		addProperty(PROPERTY_ITEM, itemNumber);
	}

	/** returns the parent component for this item **/
	public final BaseComponent getSource()
	{
		return source;
	}

	/**
	 * returns the item number associated with this item...this is just a
	 * shortcut for the property PROPERTY_ITEM
	 */
	public final String getItemNumber()
	{
		return getPropertyValue(PROPERTY_ITEM);
	}

	/**
	 * Adds the bag and group id properties to this item record.
	 * 
	 * @param bagId
	 * @param groupId
	 */
	public void addSpecialProperties(String bagId, String groupId)
	{
		// Uses put, so unlike addProperty these overwrite earlier values, and null values are
		// stored as given.
		specialProperties.put(PROPERTY_BAGID, bagId);
		specialProperties.put(PROPERTY_GROUPID, groupId);
	}

	/**
	 * adds a property to the item record. this will log an error
	 * if the property is already set
	 * 
	 * @param key
	 *          The property ID
	 * @param value
	 *          Interpretation of value depends on propertytype
	 */
	void addProperty(String key, String value)
	{
		// don't allow partial or complete nullity
		if (key == null || value == null) {
			logger.error("Both property-key and property-value must be non-null, key/value : {}/{}", key, value);
			return;
		}
		// Special names are routed to their own map, so a duplicate check on "item" looks only at
		// special properties.
		Map<String, String> propertyset = ungroupedProperties;
		if (SPECIAL_PROPERTY_NAMES.contains(key)) {
			logger.debug("Setting special property {} with value '{}'", key, value);
			propertyset = specialProperties;
		}
		// don't allow overwriting an existing key
		if (propertyset.containsKey(key)) {
			// VarargHelper.va() to handle too many parameters for logback
			String item = propertyset.get(PROPERTY_ITEM);
			String existing = propertyset.get(key);
			logger.error("In item={}: Duplicate definition of property={}. Current value={}, new ignored value={}",
					VarargHelper.va(item, key, existing, value));
			return;
		}
		// successfully add key/value pair
		propertyset.put(key, value);
	}

	/**
	 * overwrite a property to the item record.
	 * 
	 * @param key
	 *          The property ID
	 * @param value
	 *          Interpretation of value depends on propertytype
	 */
	void overwriteProperty(String key, String value)
	{
		// don't allow partial or complete nullity
		if (key == null || value == null) {
			logger.error("Both property-key and property-value must be non-null, key/value : {}/{}", key, value);
			return;
		}
		// Always writes the ungrouped map, even for a special name, so overwriting "item" here
		// leaves the value in specialProperties, which getPropertyValue checks second.
		ungroupedProperties.put(key, value);
	}

	/**
	 * Add a list group of properties
	 * 
	 * @param groupName
	 * @param keyValue
	 */
	void addPropertyGroup(String groupName, Map<String, String> keyValue)
	{
		if (groupName == null) {
			// A null keyValue here throws on toString.
			logger.error("A propertygroup must have an id : {}", keyValue.toString());
			return;
		}

		// this will be the final group in the list of groups
		if (!propertyGroups.containsKey(groupName)) {
			List<Map<String, String>> groupList = new ArrayList<Map<String, String>>();
			groupList.add(new HashMap<String, String>());
			propertyGroups.put(groupName, groupList);
		} else {
			logger.error(DebugController.MODEL, "Unexpectedly adding another propertygroup with the same id '{}'.", groupName);
		}
		// properties are merged into the first entry of the group
		Map<String, String> group = propertyGroups.get(groupName).get(0);
		for (Map.Entry<String, String> prop : keyValue.entrySet()) {
			group.put(prop.getKey(), prop.getValue());
		}
	}

	/**
	 * Use this to get the first group with the given id
	 * 
	 * @param id
	 *          The id of the group to obtain
	 * @return the group map if the group is found, or an empty map if it
	 *         is not found. never returns null.
	 */
	public final Map<String, String> getFirstGroup(String id)
	{
		// Returns the live inner map when found, so callers can change the record's group data.
		List<Map<String, String>> list = propertyGroups.get(id);
		if (list == null || list.size() == 0) {
			return Collections.emptyMap();
		}
		if (list.size() > 1) {
			logger.error("Multiple groups found with id={}. Using first.", id);
		}

		return list.get(0);
	}

	/**
	 * Get the full group map for this item record - should only need to be used
	 * to clone the properties to a new object. Setting
	 * should only be done through addPropertyGroup()
	 * 
	 * @return
	 */
	public Map<String, List<Map<String, String>>> getGroups()
	{
		// Live map, and changes made through it skip the checks in addPropertyGroup.
		return propertyGroups;
	}

	/**
	 * gets an unordered set of property keys for this item...this excludes
	 * grouped and special keys
	 * 
	 * @return
	 */
	public final Iterator<String> getPropertyKeys()
	{
		return ungroupedProperties.keySet().iterator();
	}

	/**
	 * returns a property value for this item. This will check the ungrouped as
	 * well as the special properties.
	 * 
	 * @param key
	 *          The property ID
	 * @return the value of the property, null if not found
	 */
	public final String getPropertyValue(String key)
	{
		// Ungrouped values win over special ones with the same key, which only overwriteProperty
		// can produce.
		if (ungroupedProperties.containsKey(key)) {
			return ungroupedProperties.get(key);
		}
		else if (specialProperties.containsKey(key)) {
			return specialProperties.get(key);
		}
		else {
			return null;
		}
	}

	/**
	 * this is a separate method because get will return null...this one can
	 * return a default prop.
	 * 
	 * @param key
	 *          the id of the property to search for
	 * @param defaultValue
	 *          the default property value to return if the searched for prop is
	 *          not found
	 * 
	 * @return the property value, or the default value if not found
	 * 
	 */
	public final String getPropertyValue(String key, String defaultValue)
	{
		String value = getPropertyValue(key);

		return value == null ? defaultValue : value;
	}

	/**
	 * defines the equivalence of two item records. Equivalent item records have
	 * the same item numbers and the same properties. I ignore propertygroups for
	 * simplicity.
	 * 
	 * @param other
	 *          The item record to compare with
	 * @return true if the records are equal, false if unequal or other==null
	 */
	public final boolean equals(ItemRecord other)
	{
		// check the item numbers are the same
		if (other == null)
			return false;
		// Item numbers compare ignoring case, so "ab1" and "AB1" can match, and a record built
		// with a null item number throws here.
		if (getItemNumber().equalsIgnoreCase(other.getItemNumber()) == false)
			return false;
		if (ungroupedProperties.size() != other.ungroupedProperties.size())
			return false;
		// now check each property
		for (Iterator<String> iter = ungroupedProperties.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			// if other doesn't have the property, return false
			if (other.getPropertyValue(key) == null)
				return false;
			// if they don't have a property with the same id, return false
			if (getPropertyValue(key).equals(other.getPropertyValue(key)) == false)
				return false;
		}
		// if we haven't returned false, return true
		return true;
	}

	/**
	 * Overrides the default hashcode function (did it be- cause equals methods
	 * were overwritten and convention) DO NOT USE THIS because it is NOT
	 * DESIGNED. Implement if it needs it in the future.
	 */
	@Override
	public int hashCode()
	{
		// Constant hash: with assertions on this fails, and with them off every record falls into
		// one hash bucket.
		assert false : "hashCode not designed";
		return 42;
	}

	/**
	 * Return a textual representation of this object's properties.
	 */
	private String propertiesToString()
	{
		StringBuffer str = new StringBuffer();
		for (Iterator<String> iter = getPropertyKeys(); iter.hasNext();) {
			String key = iter.next();
			String value = getPropertyValue(key);
			str.append(key + "," + value + "|");
		}

		for (Iterator<String> groupNames = propertyGroups.keySet().iterator(); groupNames.hasNext();) {
			String groupName = groupNames.next();
			Map<String, String> group = getFirstGroup(groupName);
			// FIXME this should iterate over actual groups in the group list
			for (Map.Entry<String, String> entry : group.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				str.append(groupName + "." + key + "," + value + "|");
			}
		}
		if (str.length() == 0) {
			return "   Properties: [ ]";
		}
		// Cuts off the trailing "|", for example "a,1|b,2|" becomes "a,1|b,2".
		return "   Properties: [" + str.toString().substring(0, str.length() - 1) + "]";
	}

	/**
	 * Purely used for debugging, could change at any time
	 */
	@Override
	public final String toString()
	{
		// Throws when source is null, as it is for records built by
		// ItemRecordCounter.normalizeRecord.
		return "Source: " + source.getID() + ", Item: " + getItemNumber() + propertiesToString();
	}
}
