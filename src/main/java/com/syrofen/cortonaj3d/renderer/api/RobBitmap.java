/*
 * Declares bitmap geometry with a position, a pixel size changed only through resize, and a
 * coordinate-system choice; as a RobGeometry it can be set on a RobShape.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobBitmap extends RobGeometry
{
  /**
   * The two values setCoordSystem takes.
   */
  public final static int LOCAL_COORD_SYSTEM = 0;
  public final static int LAYER_COORD_SYSTEM = 1;

  public void setCoordSystem(int coordSystem);

  public int coordSystem();

  public void setPosition(float[] position);

  public float[] position();

  public void resize(int width, int height);

  public int width();

  public int height();
}
