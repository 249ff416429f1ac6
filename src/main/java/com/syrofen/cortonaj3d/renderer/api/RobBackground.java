/*
 * Declares a backdrop with a color, a transform and shapes added through addShape;
 * RobLayer.setBackground attaches it.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobBackground
{
  public void reset();

  public void setBackColor(float[] color);

  public float[] backColor();

  public void setTransform(float[] transform);

  public float[] transform();

  public void addShape(RobShape shape);
}
