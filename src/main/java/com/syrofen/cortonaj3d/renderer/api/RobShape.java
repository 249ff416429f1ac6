/*
 * Pairs an appearance with a geometry and a RobShapeSite; RobLayer.addShape and
 * RobBackground.addShape take it.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobShape 
{
  public void setAppearance(RobAppearance appearance);

  public RobAppearance appearance();

  public void setGeometry(RobGeometry geometry);

  public RobGeometry geometry();

  public void setSite(RobShapeSite site);

  public RobShapeSite site();
}
