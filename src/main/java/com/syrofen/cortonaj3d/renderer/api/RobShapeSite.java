/*
 * Declares a callback object set on a shape through RobShape.setSite, with willReject and willDraw
 * each receiving the shape.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobShapeSite 
{
  public void willReject(RobShape shape);

  public void willDraw(RobShape shape);
}
