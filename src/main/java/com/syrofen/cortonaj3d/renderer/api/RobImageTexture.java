/*
 * Declares a texture built from a RobImage, with repeat bits for its hints.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobImageTexture extends RobTexture
{
  /**
   * Distinct bits, so both together are 0x0003.
   */
  public final static int REPEAT_S = 0x0001;
  public final static int REPEAT_T = 0x0002;

  public void setImage(RobImage image);
  public RobImage image();

  public void setHints(int hints);
  public int hints();
}
