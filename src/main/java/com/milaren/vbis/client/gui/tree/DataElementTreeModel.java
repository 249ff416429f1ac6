/*
 * Converts a nested map of results into a Swing tree model under a root labelled "Results".
 * createTreeModel builds the root, and createNodes walks the map recursively, turning each data
 * element into a leaf and each nested map into a branch.
 */
package com.milaren.vbis.client.gui.tree;

import defacto.vbis.common.net.IDataElement;

import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

public class DataElementTreeModel
{

  public static TreeModel createTreeModel(Map<String, Object> data)
  {
    DefaultMutableTreeNode top = new DefaultMutableTreeNode( "Results");
    createNodes( top, data);
    return new DefaultTreeModel(top);
  }

  @SuppressWarnings("unchecked")
  private static void createNodes(DefaultMutableTreeNode top, Map<String, Object> data)
  {
    // Children are added in the map's iteration order, and a value that is neither a data element
    // nor a map adds no node.
    for (Map.Entry<String, Object> entry : data.entrySet())
    {
      String key = entry.getKey();
      Object value = entry.getValue();
      if (value instanceof IDataElement)
      {
        DataElementNode dataElement = new DataElementNode( key, (IDataElement)value);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(dataElement);
        top.add( node);
      }
      if (value instanceof Map)
      {
        DefaultMutableTreeNode branch = new DefaultMutableTreeNode( key);
        createNodes( branch, (Map<String, Object>)value);
        top.add( branch);
      }
    }
  }

}
