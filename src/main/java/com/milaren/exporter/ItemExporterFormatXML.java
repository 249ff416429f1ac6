/*
 * Turns a list of item records into an XML string whose root tag is "root". formatDTE first loads
 * settings from the exporter data, then takes one of three paths: an organizer run that splits the
 * records into bags, a counted path that turns records into count entries first, or a plain path.
 * Each path copies the same filter and layout settings into an ItemRecordFormater, which builds
 * one "record" tag per item. Item numbers, property keys and group keys are filtered by
 * include-only and suppress lists, and direct_propertyid selects how each property is written.
 */
package com.milaren.exporter;

import com.milaren.exporter.dte.ItemRecord;
import com.milaren.exporter.dte.ItemRecordCount;
import com.milaren.exporter.dte.ItemSet;
import com.milaren.reader.Tag;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * ItemExporterFormatXML for XML formatting.
 */
public class ItemExporterFormatXML extends DTEFormater {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.ItemExporterFormatXML");
	
	// Fields for ExporterData.
	private static final String DATA_USECOUNT = "count";
	private static final String DATA_DOUBLE_COUNT = "doublecount";
	private static final String DATA_PROPERTYID = "property_direct";
	private static final String DATA_SUPPRESS_SPECIALS = "suppress_specials";

	/**
	 * The switch under this key decides whether a record's count is written as a child property
	 * tag instead of an attribute of the record tag.
	 */
	private static final String CONSTANT_COUNT_AS_PROPERTY = "format_count_as_property";
	private static final String LIST_SUPPRESS_ITEMS = "suppress_items";
	private static final String LIST_SUPPRESS_PROPERTIES = "suppress_properties";
	private static final String LIST_INCLUDEONLY_PROPERTIES = "includeonly_properties";
	private static final String LIST_SUPPRESS_GROUPS = "suppress_groups";
	private static final String LIST_INCLUDEONLY_GROUPS = "includeonly_groups";

	// Members
	private List<String> suppress_items = null;
	/**
	 * These lists stay null unless the exporter data defines them, and null means no filtering on
	 * that list.
	 */
	private List<String> suppress_properties = null;
	private List<String> includeonly_properties = null;
	private List<String> suppress_groups = null;
	private List<String> includeonly_groups = null;
	/**
	 * True writes a property as one attribute named by its key; false writes separate "id" and
	 * "value" attributes.
	 */
	private boolean direct_propertyid = true;
	private boolean suppressSpecialProperties = false;
	private boolean formatCountAsProperty = false;

	/**
	 * usecount sends formatDTE to the counted path, and doubleCount makes that path count with
	 * doubles.
	 */
	private boolean usecount = false;
	private boolean doubleCount = false;
	
	private static final String CONSTANT_EXPORTORGANIZER = "exportorganizer";
	private boolean organizeExport = false;
	/**
	 * An organizer set through setOrganizer is replaced whenever the data holds an
	 * "exportorganizer" constant, because initData runs at the start of every formatDTE call.
	 */
	private String exportOrganizer = null;
	private static final String NO_COUNT = "NO COUNT";
	
	public void setOrganizer(String organizer) {
		exportOrganizer = organizer;
	}	
	
	/**
	 * Keys missing from the data leave fields as they are, so earlier values carry over into the
	 * next call. usecount and direct_propertyid become false for any text other than "true" in any
	 * case. doubleCount and suppressSpecialProperties are only ever set to true here.
	 */
	private void initData() {		
		if (getData().existConstant(DATA_PROPERTYID)) {
			String value = getData().getConstantValue(DATA_PROPERTYID);
			direct_propertyid = (value != null && value.equalsIgnoreCase("true")) ? true : false;
		}
		if (getData().existConstant(DATA_USECOUNT)) {
			String value = getData().getConstantValue(DATA_USECOUNT);
			usecount = (value != null && value.equalsIgnoreCase("true")) ? true : false;
		}
		if (getData().existConstant(DATA_DOUBLE_COUNT)) {
			String value = getData().getConstantValue(DATA_DOUBLE_COUNT);
			if (value != null && value.equalsIgnoreCase("true"))
				doubleCount = true;
		}
		if (getData().existConstant(DATA_SUPPRESS_SPECIALS)) {
			String value = getData().getConstantValue( DATA_SUPPRESS_SPECIALS);
			if (value != null && value.equalsIgnoreCase("true"))
				this.suppressSpecialProperties = true;
		}
		if (getData().existList(LIST_SUPPRESS_ITEMS))
			suppress_items = getData().getListAsStrings(LIST_SUPPRESS_ITEMS);
		if (getData().existList(LIST_SUPPRESS_PROPERTIES))
			suppress_properties = getData().getListAsStrings(LIST_SUPPRESS_PROPERTIES);
		if (getData().existList(LIST_INCLUDEONLY_PROPERTIES))
			includeonly_properties = getData().getListAsStrings(LIST_INCLUDEONLY_PROPERTIES);
		if (getData().existList(LIST_SUPPRESS_GROUPS))
			suppress_groups = getData().getListAsStrings(LIST_SUPPRESS_GROUPS);
		if (getData().existList(LIST_INCLUDEONLY_GROUPS))
			includeonly_groups = getData().getListAsStrings(LIST_INCLUDEONLY_GROUPS);
		if (getData().existConstant(CONSTANT_COUNT_AS_PROPERTY)) {
			String value = getData().getConstantValue(CONSTANT_COUNT_AS_PROPERTY);
			formatCountAsProperty = value.equalsIgnoreCase("true");
		}
		
		if (getData().existConstant(CONSTANT_EXPORTORGANIZER))
			exportOrganizer = getData().getConstantValue(CONSTANT_EXPORTORGANIZER);
	}
		
	@Override
	protected String formatDTE(List<ItemRecord> itemRecords) {
		// Settings are reloaded on each call so they match the current exporter data before any
		// path is chosen.
		initData();
		if (exportOrganizer != null) {
			// All records go into a single bag named "rootbag", so the organizer starts from one
			// set and returns the bags that formatBags writes out in order.
			ItemSet rootbag = new ItemSet("rootbag");
			rootbag.addRecords(itemRecords);
			List<ItemSet> bags = getDTEController().runOrganizer(exportOrganizer, Arrays.asList(rootbag));
			return formatBags(bags);
		} else {
			if (usecount) {
				return formatDTEWithCount(itemRecords.iterator());
			} else {
				return formatDTENoCount(itemRecords.iterator());
			}			
		}
	}
	
	
	private String formatBags(List<ItemSet> bags) {
		// Every bag uses the same record formater, so the item and property filters apply inside
		// bags as well; records are written without a count.
		ItemRecordFormater recordFormater = createFormater(this);
		ItemSetFormater formater = new ItemSetFormater(recordFormater);		
		Tag root = Tag.createTag("root");
		for (ItemSet bag : bags) {
			Tag bagtag = formater.createTag(bag);
			root.addSubTag(bagtag);
		}
		return root.toXML();		
	}
	
	private String formatDTENoCount(Iterator<ItemRecord> itemRecords) {
		if (itemRecords == null)
			return null;

		Tag root = Tag.createTag("root");
		
		ItemRecordFormater formater = createFormater(this);

		while (itemRecords.hasNext()) {
			ItemRecord itemRecord = itemRecords.next();		
			// The "NO COUNT" marker makes createTag leave out the count attribute and count
			// property.
			Tag tag = formater.createTag(itemRecord, "NO COUNT");
			if (tag != null) root.addSubTag(tag);
		}
		return root.toUnifiedXML();
	}
	
	private String formatDTEWithCount(Iterator<ItemRecord> itemRecords) {
		if (itemRecords == null)
			return null;
		Iterator<ItemRecordCount> itemCounters = null;
		if (doubleCount) {
			// The item counter turns the records into ItemRecordCount entries, and the count text
			// for each comes from the matching getter; with doubleCount, a count of 3.0 is written
			// as "3.0".
			itemCounters = getItemCounter().countRecordsDouble(itemRecords);
		} else {
			itemCounters = getItemCounter().countRecords(itemRecords);
		}
		ItemRecordFormater formater = createFormater(this);
		
		Tag root = Tag.createTag("root");
		while (itemCounters.hasNext()) {
			ItemRecordCount rec = itemCounters.next();
			String count = doubleCount ? ("" + rec.getCountDouble()) : ("" + rec.getCount());
			Tag tag = formater.createTag(rec.getRecord(), count);
			// A null tag means the item number was in suppress_items, so that entry is left out.
			if (tag != null) root.addSubTag(tag);
		}
		return root.toUnifiedXML();
	}	
	
	/**
	 * The filter lists are the owner's own list objects, not copies, so both objects see any
	 * change made to them.
	 */
	private ItemRecordFormater createFormater(ItemExporterFormatXML owner) {
		ItemRecordFormater formater = new ItemRecordFormater();
		formater.suppress_items = owner.suppress_items;
		formater.suppress_properties = owner.suppress_properties;
		formater.includeonly_properties = owner.includeonly_properties;
		formater.suppress_groups = owner.suppress_groups;
		formater.includeonly_groups = owner.includeonly_groups;
		formater.direct_propertyid = owner.direct_propertyid;
		formater.suppressSpecialProperties = owner.suppressSpecialProperties;
		formater.formatCountAsProperty = owner.formatCountAsProperty;
		
		formater.usecount = owner.usecount;
		formater.doubleCount = owner.doubleCount;
		return formater;		
	}

	/**
	 * Formater for ItemRecords.
	 */
	private static class ItemRecordFormater {
		private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ItemRecordFormater");
		private static final String PROPERTYNAME_COUNT = "count";
		
		private List<String> suppress_items = null;
		private List<String> suppress_properties = null;
		private List<String> includeonly_properties = null;
		private List<String> suppress_groups = null;
		private List<String> includeonly_groups = null;
		private boolean direct_propertyid = true;
		private boolean suppressSpecialProperties = false;
		private boolean formatCountAsProperty = false;

		private boolean usecount = false;
		private boolean doubleCount = false;
		
		/**
		 * Returns null when the item number is in suppress_items; otherwise it builds a "record"
		 * tag with a "num" attribute. It then adds the count and the filtered properties, followed
		 * by one "propertyGroup" per group that passes the filters.
		 */
		Tag createTag(ItemRecord itemRecord, String count) {
			if (suppress_items != null) {
				String itemNumber = itemRecord.getItemNumber();
				boolean equals = suppress_items.contains(itemNumber);
				if (equals) {
					return null;
				}
			}
			
			Tag tag = Tag.createTag("record");
			tag.setParameter("num", itemRecord.getItemNumber());
			// Records from the no-count paths carry the NO COUNT marker and get no count at all.
			if (count != "NO COUNT") {
				if (formatCountAsProperty) {
					addProperty(PROPERTYNAME_COUNT, count, tag);
				} else {
					tag.setParameter(PROPERTYNAME_COUNT, count);
				}

			}
			
			Iterator<String> keys = itemRecord.getPropertyKeys();
			while (keys.hasNext()) {
				String key = keys.next();
				// The include-only check runs before the suppress check, so a key in both lists is
				// dropped: with includeonly [a, b] and suppress [b], only a is written.
				if (includeonly_properties != null) {
					if (!includeonly_properties.contains(key))
						continue;
				}
				
				// Suppress check.
				if (suppress_properties != null) {
					if (suppress_properties.contains(key))
						continue;
				}

				// Skip special properties if required.
				if (suppressSpecialProperties) {
					// Special keys are recognised by ItemRecord.isSpecialProperty and are skipped
					// only when suppressSpecialProperties is set.
					if (ItemRecord.isSpecialProperty(key))
						continue;
				}
								
				addProperty(key, itemRecord.getPropertyValue(key), tag);
			}
			
			Set<Entry<String, List<Map<String, String>>>> entries = itemRecord.getGroups().entrySet();
			for (Entry<String, List<Map<String, String>>> group : entries) {
				
				String groupkey = group.getKey();	
				// Group keys pass through the same include-only then suppress order as property
				// keys.
				if (includeonly_groups != null) {
					if (!includeonly_groups.contains(groupkey))
						continue;
				}
				
				// Suppress check.
				if (suppress_groups != null) {
					if (suppress_groups.contains(groupkey))
						continue;
				}
				
				Tag grouptag = Tag.createTag("propertyGroup");
				grouptag.setParameter("id", group.getKey());
				List<Map<String, String>> groupList = group.getValue();
				// Every map in the group's list is flattened into the one group tag. Group
				// properties always use "id" and "value" attributes, whatever direct_propertyid
				// says.
				for (Map<String,String> map : groupList) {
					Set<Entry<String,String>> set = map.entrySet();
					for (Entry<String,String> prop : set) {
						Tag proptag = Tag.createTag("property");
						proptag.setParameter("id", prop.getKey());
						proptag.setParameter("value", prop.getValue());
						grouptag.addSubTag(proptag);
					}
				}
				tag.addSubTag(grouptag);
			}
			return tag;
		}
		
		private void addProperty(String key, String value, Tag parenttag) {
			Tag subtag = Tag.createTag("property");
			// With key "color" and value "red", the direct form gives a property tag with
			// color="red", and the other form gives id="color" value="red".
			if (direct_propertyid) {
				subtag.setParameter(key, value);
			} else {
				subtag.setParameter("id", key);
				subtag.setParameter("value", value);
			}
			parenttag.addSubTag(subtag);			
		}
	}

	/**
	 * Formater for ItemRecordSet.
	 */	
	private static class ItemSetFormater {
		private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.ItemSetFormater");

		private final ItemRecordFormater recordformater;
		/**
		 * This field is never changed, so bag properties always use the one-attribute-per-key
		 * form.
		 */
		private boolean direct_propertyid = true;
		
		ItemSetFormater(ItemRecordFormater recordformater) {
			this.recordformater = recordformater;
		}
		
		/**
		 * Creates a "bag" tag with the bag id. A "bagproperties" child is added only when the bag
		 * has properties, and it is followed by one record tag for each record the record formater
		 * does not suppress.
		 */
		Tag createTag(ItemSet bag) {
			Tag bagtag = Tag.createTag("bag");
			bagtag.setParameter("id", bag.getID());
			
			if (!bag.getBagProperties().isEmpty()) {
				Tag proptag = Tag.createTag("bagproperties");
				bagtag.addSubTag(proptag);
				Set<String> properties = bag.getBagProperties().keySet();
				for (String prop : properties) {
					addProperty(prop, bag.getBagProperty(prop), proptag);
				}
			}
			
			for (ItemRecord record : bag.getRecords()) {
				Tag rectag = recordformater.createTag(record, "NO COUNT");
				if (rectag != null)
					bagtag.addSubTag(rectag);
			}
			return bagtag;
		}
		
		private void addProperty(String key, String value, Tag parenttag) {
			Tag subtag = Tag.createTag("property");
			if (direct_propertyid) {
				subtag.setParameter(key, value);
			} else {
				subtag.setParameter("id", key);
				subtag.setParameter("value", value);
			}
			parenttag.addSubTag(subtag);			
		}
	}

	private boolean compareRecords(ItemRecord one, ItemRecord two) {
		if (suppress_items != null) {
			String itemNumber = one.getItemNumber();
			boolean equals = suppress_items.contains(itemNumber);
			if (equals) {
				return false;
			}
		}
		Iterator<String> keys = one.getPropertyKeys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (includeonly_properties != null) {
				if (!includeonly_properties.contains(key))
					continue;
			}
			if (suppress_properties != null) {
				if (suppress_properties.contains(key))
					continue;
			}
			if (suppressSpecialProperties) {
				if (ItemRecord.isSpecialProperty(key))
					continue;
			}
			
			String onevalue = one.getPropertyValue(key);
			String twovalue = two.getPropertyValue(key);
			if (!onevalue.equals(twovalue)) 
				return false;
		}
		Set<Entry<String, List<Map<String, String>>>> entries = one.getGroups().entrySet();
		for (Entry<String, List<Map<String, String>>> group : entries) {
			String groupkey = group.getKey();
			if (includeonly_groups != null) {
				if (!includeonly_groups.contains(groupkey))
					continue;
			}
			if (suppress_groups != null){
				if (suppress_groups.contains(groupkey))
					continue;
			}
			List<Map<String, String>> groupList = group.getValue();
			Map<String,String> group2 = two.getFirstGroup(groupkey);
			if (group2 == null) 
				return false;
			for (Map<String,String> map : groupList) {
				Set<Entry<String,String>> set = map.entrySet();
				for (Entry<String,String> prop : set) {
					String propkey = prop.getKey();
					String propvalue = prop.getValue();
					if (!propvalue.equals(group2.get(propkey)))
						return false;
				}
			}
		}
		return true;
	}
}
