/*
 * Declares a material and texture holder with a getter for each setter; RenderKit.newAppearance
 * creates it and RobShape.setAppearance attaches it to a shape.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobAppearance
{
  public void resetMaterial();

  public void setAmbientIntensity(float ambientIntensity);

  public float ambientIntensity();

  public void setDiffuseColor(float[] color);

  public float[] diffuseColor();

  public void setSpecularColor(float[] color);

  public float[] specularColor();

  public void setEmissiveColor(float[] color);

  public float[] emissiveColor();

  public void setShininess(float shininess);

  public float shininess();

  public void setTransparency(float transparency);

  public float transparency();

  /**
   * The parameter is the base texture type, so a RobImageTexture can be passed here.
   */
  public void setTexture(RobTexture texture);

  public RobTexture texture();

  public void setTextureTransform(float[] transform);

  public float[] textureTransform();
}
