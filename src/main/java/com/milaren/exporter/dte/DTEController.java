/*
 * Declares the query surface of the data transformer subsystem. It covers record lists and
 * ItemSets produced by named data transformers for components or source IDs, and groupers that
 * split components into Groups. It also covers table transforms, organizers that rework lists of
 * ItemSets, and ItemTables built from a transformer or transform name plus row, column and value
 * group names.
 */
package com.milaren.exporter.dte;

import com.milaren.core.api.BaseComponent;

import java.util.Collection;
import java.util.List;

public interface DTEController 
{
  public boolean existDataTransformer(String name);
  
  public List<String> getDtes();
  
  public List<ItemRecord> getRecords(String dteName);
  
  /**
   * Record lookups can be narrowed to one source ID or to a collection of them. The overloads
   * taking a list of names query several transformers at once.
   */
  public List<ItemRecord> getRecords(String dteName, String sourceId);
  
  public List<ItemRecord> getRecords(String dteName, Collection<String> sourceIds);
  
  public List<ItemRecord> getRecords(List<String> dteNames, String sourceId);
  
  public ItemSet getRecordSet(String dteName, List<BaseComponent> components);
  
  public ItemSet getRecordSet(List<String> dteNames, List<BaseComponent> components);
  
  public ItemSet getRecordSet(String dteName, String sourceId);
  
  public ItemSet getRecordSet(List<String> dteNames);
  
  public List<ItemSet> getRecordSetsByGroup(String dteName, List<Group> groups);
  
  public List<ItemSet> getRecordSetsByGroup(List<String> dteNames, List<Group> groups);
  
  
  // grouper
  
  public boolean existGrouper(String name);
  
  public List<String> getGroupers();
  
  public List<Group> getGroups(String grouperName, Collection<? extends BaseComponent> components);
  
  
  // table transform
  
  public boolean existTableTransform(String name);
  
  public List<String> getTableTransforms();
  
  // organizer
  public List<String> getOrganizers();
  
  public List<ItemSet> runOrganizer(String organizerID, List<ItemSet> itemSets);
  
  
  // table
  
  public ItemTable getRecordTable(String dteOrTransName, 
      String rowGroupName, String colGroupName, String valueGroupName);
  
  public ItemTable getRecordTable(String dteOrTransName, List<String> rowGroupNames, 
      String colGroupName, Collection<BaseComponent> comps);
  
  
  public ItemTable getRecordTable(String dteOrTransName, List<String> rowGroupNames, 
      String colGroupName, String valueGroupName, Collection<BaseComponent> comps);
  
  public ItemTable getRecordTable(String dteOrTransName, Collection<BaseComponent> comps);
}
