/*
 * Groups components by the item number of the records that a configured data transformer produces
 * for them, then sorts the groups by an integer order property read from those records. init reads
 * the transformer name and the property name from the prototype data, so it must run before
 * createGroups. Each createGroups call resets the group and order maps, feeds every record through
 * addComponent and returns the sorted list.
 */
package com.milaren.exporter.dte;

import com.milaren.core.api.BaseComponent;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grouper implementation that creates the groups by a "group by" operation on data
 * returned by a data transformer. The number of groups and the group IDs depends
 * on the data. The groups are ordered according to the numbers in the order property.
 *
 */
public class DTEGrouper extends Grouper
{
  private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.DTEGrouper");

  private static final String DATA_DTE = "dte";
  private static final String DATA_PROP_ORDER = "property_order";
  
  private String dteName;
  private String orderProperty;
  
  /**
   * Both maps are keyed by group ID and filled together, so every group has an order entry when
   * the comparator runs. Both are rebuilt on each createGroups call.
   */
  private Map<String, Group> groups;  
  private Map<String, Integer> orderTable;

  public DTEGrouper()
  {
    dteName = null;
    // Property name used when the prototype data does not supply one.
    orderProperty = "order";
    
    groups = null;
    orderTable = null;
  }
  
  @Override
  public void init()
  {
    dteName = getDataFromProto(DATA_DTE, dteName);
    orderProperty = getDataFromProto(DATA_PROP_ORDER, orderProperty);
  }
  
  private void addComponent(ItemRecord rec)
  {
    String groupID = rec.getItemNumber();
    BaseComponent comp = rec.getSource();
    
    String orderValue = rec.getPropertyValue(orderProperty);
    Integer order;
    try
    {
      order = Integer.valueOf(orderValue);
    }
    catch (NumberFormatException e)
    {
      logger.warn("Attribute '" + orderProperty + "' not found for item '" + groupID + "', "
          + "or not an integer: " + orderValue);
      // A missing or non-integer order falls back to 99999, which sorts that group after any group
      // with a smaller order.
      order = 99999;
    }
    
    logger.trace(DebugController.MARK, "Adding component {} to {}", comp.getID(), groupID);
    
    // A group's order comes from the first record that creates it. For example, records A with
    // order 2, B with 1, then A with 5 yield groups B, A, and A keeps order 2.
    if(!groups.containsKey(groupID))
    {
      groups.put(groupID, new Group(groupID));
      orderTable.put(groupID, order);
    }
    Group group = groups.get(groupID);
    group.addComponent(comp);
  }
  
  @Override
  public List<Group> createGroups(Collection<? extends BaseComponent> components) 
  {
    groups = new HashMap<>();
    orderTable = new HashMap<>();
    
    if (dteName == null)
    {
      logger.error("no dte specified for {}", getData().getID());
      return Collections.emptyList();
    }
    
    for(BaseComponent sourceComp : components)
    {
      // Records are fetched per component ID, so a component is added to every group named by one
      // of its records.
      for (ItemRecord rec : getAPI().getManager().getDTEController().getRecords(dteName, sourceComp.getID()))
      {
        addComponent(rec);
      }
    }
    
    return getSortedGroups();
  }
  
  private final Comparator<Group> groupComparator = new Comparator<Group>() {
    @Override
    public int compare(Group g1, Group g2) {
      int i1 = orderTable.get(g1.getID());
      int i2 = orderTable.get(g2.getID());
      return i1 < i2 ? -1
          : i1 > i2 ? 1 : 0;
    }
  };
  
  
  private List<Group> getSortedGroups()
  {
    if (groups == null) return Collections.emptyList(); // shouldn't neve happen
    List<Group> retval = new ArrayList<>(groups.values());
    // Groups with equal order keep the HashMap's iteration order, which is not the order in which
    // they were added.
    Collections.sort(retval, groupComparator);
    return retval;
  }
  
  
}
