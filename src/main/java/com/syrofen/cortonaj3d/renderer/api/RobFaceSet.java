/*
 * Declares indexed face geometry: coordinate, texture-coordinate, normal and color sets are
 * attached as separate objects, and four index arrays, each with its own count, select entries
 * from them. Hints take the RobGeometry bit flags, and a crease angle is held alongside.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobFaceSet extends RobGeometry
{
  public void setCoordSet(RobCoordSet coordSet);

  public RobCoordSet coordSet();

  public void setTexCoordSet(RobTexCoordSet texCoordSet);

  public RobTexCoordSet texCoordSet();

  public void setNormSet(RobNormSet normSet);

  public RobNormSet normSet();

  public void setColorSet(RobColorSet colorSet);

  public RobColorSet colorSet();

  /**
   * Each index setter takes its own count, so the four index arrays are sized independently in
   * this interface.
   */
  public void setCoordIndex(int[] coordIndex, int count);

  public int[] coordIndex();

  public int coordIndexCount();

  public void setTexCoordIndex(int[] texCoordIndex, int count);

  public int[] texCoordIndex();

  public int texCoordIndexCount();

  public void setNormalIndex(int[] normalIndex, int count);

  public int[] normalIndex();

  public int normalIndexCount();

  public void setColorIndex(int[] colorIndex, int count);

  public int[] colorIndex();

  public int colorIndexCount();

  public void setHints(int hints);

  /**
   * A second form of setHints takes a mask as well as the flag word.
   */
  public void setHints(int hints, int mask);

  public int hints();

  public void setCreaseAngle(float creaseAngle);

  public float creaseAngle();
}
