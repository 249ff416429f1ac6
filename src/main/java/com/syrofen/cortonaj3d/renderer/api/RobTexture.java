/*
 * Base for textures, declaring a validity query and invalidate; RobAppearance.setTexture takes
 * this type.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobTexture
{
  public boolean isValid();
  public void invalidate();
}
