/*
 * Declares point geometry from a coordinate set and a color set, with no index arrays, unlike line
 * and face sets.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobPointSet extends RobGeometry
{
  public void setCoordSet(RobCoordSet coordSet);

  public RobCoordSet coordSet();

  public void setColorSet(RobColorSet colorSet);

  public RobColorSet colorSet();
}
