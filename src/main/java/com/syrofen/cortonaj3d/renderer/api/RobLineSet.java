/*
 * Declares indexed line geometry with a coordinate set and a color set, each selected by its own
 * index array and count. Hints take the RobGeometry bit flags, through a whole-word setter or one
 * with a mask.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobLineSet extends RobGeometry
{
  public void setCoordSet(RobCoordSet coordSet);

  public RobCoordSet coordSet();

  public void setColorSet(RobColorSet colorSet);

  public RobColorSet colorSet();

  public void setCoordIndex(int[] coordIndex, int count);

  public int[] coordIndex();

  public int coordIndexCount();

  public void setColorIndex(int[] colorIndex, int count);

  public int[] colorIndex();

  public int colorIndexCount();

  public void setHints(int hints);

  public void setHints(int hints, int mask);

  public int hints();
}
