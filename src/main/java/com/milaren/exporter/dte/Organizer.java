package com.milaren.exporter.dte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits records into sub-sets keyed by source set id plus the values of the organize properties,
 * optionally sorted by numeric bag properties.
 */
public class Organizer {
  private static final Logger logger = LoggerFactory.getLogger(Organizer.class.getName());

  private final String organizerId;
  private final List<String> propertyIds;
  private final List<String> sortproperties;

  /**
   * Sub-sets accumulate across calls, so reusing one Organizer also returns sets from earlier
   * calls.
   */
  private Map<String, ItemSet> organizedSets = new HashMap<String, ItemSet>();

  public Organizer(OrganizerData data) {
    this.organizerId = data.getID();
    this.propertyIds = data.properties;
    this.sortproperties = data.sortProperties;
  }

  public List<ItemSet> organize(List<ItemSet> recordSets) {

    // no properties, no organization
    if (propertyIds.isEmpty())
      return recordSets;

    for (ItemSet itemSet : recordSets) {
      organizeSet(itemSet);
    }

    // Values come from a HashMap, so without sort properties the order of the result is not
    // defined.
    ArrayList<ItemSet> result = new ArrayList<ItemSet>(organizedSets.values());

    // sort the bags
    if (sortproperties != null) {
      sortBags(result);
      sortItemsInBags(result);
    }

    return result;
  }

  private void sortBags(ArrayList<ItemSet> result) {
    // Sort the bags by their sort property values.
    Collections.sort(result, new PropertyComparator(sortproperties));
  }

  private void sortItemsInBags(ArrayList<ItemSet> result) {
    for (ItemSet itemSet : result) {
      itemSet.sortRecords(sortproperties);
    }

  }

  private void organizeSet(ItemSet itemSet) {
    for (ItemRecord record : itemSet.getRecords()) {
      organizeRecord(record, itemSet);
    }
  }

  private void organizeRecord(ItemRecord record, ItemSet sourceSet) {

    Map<String, String> organizeproperties = getOrganizedProperties(record);

    ItemSet set = getSubItemSet(createOrganizedKey(sourceSet, organizeproperties), sourceSet, organizeproperties);

    addPropertiesTo(set, organizeproperties);

    set.addRecord(record);
  }

  /**
   * Collects the values of the organize properties of the given record.
   */
  private Map<String, String> getOrganizedProperties(ItemRecord record) {

    Map<String, String> values = new HashMap<String, String>();

    for (String key : propertyIds) {
      String value = record.getPropertyValue(key);
      // A record missing a property is still grouped, on the values it does have.
      if (value == null) {
        logger.error("Invalid property={} specified on organizer={}", key, organizerId);
        continue;
      }

      values.put(key, value);
    }

    return values;
  }

  /**
   * Builds the id of a subset from the source set id and the property values.
   */
  private String createOrganizedId(ItemSet sourceSet, Map<String, String> properties) {

    StringBuilder sb = new StringBuilder(sourceSet.getID());

    for (String value : properties.values()) {
      sb.append(value);
    }


    return sb.toString();
  }

  /**
   * Builds the key of a subset from the length-prefixed source set id and property values, so
   * distinct groups whose id texts run together stay apart.
   */
  private String createOrganizedKey(ItemSet sourceSet, Map<String, String> properties) {

    StringBuilder sb = new StringBuilder();
    appendKeyPart(sb, sourceSet.getID());

    for (String key : propertyIds) {
      appendKeyPart(sb, properties.get(key));
    }

    return sb.toString();
  }

  /**
   * Appends one part to a subset key, length-prefixed ("-" for none), so parts whose texts run
   * together stay apart.
   */
  static void appendKeyPart(StringBuilder sb, String part) {
    if (part == null) {
      sb.append('-');
    } else {
      sb.append(part.length()).append(':').append(part);
    }
  }

  /**
   * Retrieves or creates a sub itemset of the source itemset.
   * 
   * @param key The key of the requested subset.
   * @param sourceSet The source itemset this subset is originated from.
   * @param properties The organize property values of the subset, from which a new subset's id is
   *          built.
   * 
   * @return The itemset of the given key.
   */
  private ItemSet getSubItemSet(String key, ItemSet sourceSet, Map<String, String> properties) {

    ItemSet set = this.organizedSets.get(key);

    if (set == null) {
      set = createSubItemSet(createOrganizedId(sourceSet, properties), sourceSet);

      this.organizedSets.put(key, set);
    }

    return set;
  }

  /**
   * Creates the subset for the given id, copying the bag properties of the source set.
   */
  private ItemSet createSubItemSet(String uniqueId, ItemSet sourceSet) {

    ItemSet set = new ItemSet(uniqueId, sourceSet.getID());

    // Source bag properties are copied first; organize values added afterwards overwrite any
    // with the same key.
    this.addPropertiesTo(set, sourceSet.getBagProperties());

    return set;
  }

  private void addPropertiesTo(ItemSet set, Map<String, String> properties) {

    for (Map.Entry<String, String> each : properties.entrySet()) {
      set.addBagProperty(each.getKey(), each.getValue());
    }
  }

  private static class PropertyComparator implements Comparator<ItemSet> {

    private final List<String> sortparams;

    PropertyComparator(final List<String> params) {
      this.sortparams = params;
    }

    @Override
    public int compare(ItemSet o1, ItemSet o2) {

      int comp = 0;
      // comp is still 0 here, so only a null parameter list returns early.
      if (sortparams == null || comp != 0) {
        return comp;
      } else {

        for (String parami : sortparams) {
          comp = getCompareResult(o1, o2, parami);

          if (comp != 0) {
            return comp;
          }
        }
      }

      return 0;
    }

    private int getCompareResult(ItemSet o1, ItemSet o2, String param) {
      // Subtraction can overflow for values of large magnitude and flip the sign.
      return getValue(o1, param) - getValue(o2, param);
    }

    /**
     * A missing or non-numeric property counts as 0, so such sets sort together with sets of order
     * 0.
     */
    private static int getValue(ItemSet record, String param) {
      String prop = record.getBagProperty(param);
      if(prop == null)
      {
        logger.error("Property '{}' not found on itembag : {}",param, record);
        return 0;
      }
      
      try
      {
        return Integer.parseInt(prop);
      }
      catch(NumberFormatException nfe)
      {
        logger.error("Value of property '{}' should be a number for ordering. It was : {}",param, prop);
        return 0;
      }
    }
  }
}
