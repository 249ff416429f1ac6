/*
 * Declares a layer with a size, background, fog and camera, which draw renders into a RobView. It
 * also declares startLayer and finishLayer, paired pushTransform and popTransform, setChoice, and
 * methods adding shapes, lights and nested layers.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobLayer
{
  public void resize(float sizeX, float sizeY);

  public float sizeX();

  public float sizeY();

  public void setBackground(RobBackground background);

  public RobBackground background();

  public void setFog(RobFog fog);

  public RobFog fog();

  public void setCamera(RobCamera camera);

  public RobCamera camera();

  public void draw(RobView view);

  public void startLayer();

  public void finishLayer();

  public void setChoice(int choice);

  public void pushTransform(RobTransform transform);

  public void popTransform();

  public void addShape(RobShape shape);

  public void addLight(RobLight light);

  public void addLayer(RobLayer layer);

  public boolean is2D();

  public boolean is3D();
}
