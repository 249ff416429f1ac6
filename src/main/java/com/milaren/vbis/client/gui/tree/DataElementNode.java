/*
 * Pairs a display name with an IDataElement, so a Swing tree node shows the name while the element
 * stays reachable through getData.
 */
package com.milaren.vbis.client.gui.tree;

import defacto.vbis.common.net.IDataElement;

public class DataElementNode
{
  private final String name;
  private final IDataElement data;

  public DataElementNode( String name, IDataElement data)
  {
    this.name = name;
    this.data = data;
  }

  public String toString()
  {
    return name;
  }

  public IDataElement getData()
  {
    return data;
  }
}
