package com.milaren.exporter.dte;

import java.util.Collection;

/**
 * Builds an ItemTable from item sets; init is meant to run before createTable.
 */
public interface ItemTableFactory {

  /**
   * Initialize the item table factory.
   */
  void init();

  /**
   * Create the table from the given item sets.
   *
   * @param itemSets the set of itemsets
   *
   * @return the constructed item table
   */
  ItemTable createTable(Collection<ItemSet> itemSets);
}
