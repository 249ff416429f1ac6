/*
 * Declares a transform node holding a transform array, a whichChoice value and a mode.
 */
package com.syrofen.cortonaj3d.renderer.api;

public interface RobTransform
{
  /**
   * -1 differs from any OR of the flags below, which are separate bits combining to at most 0x07,
   * e.g. CHECK_Z|WRITE_Z is 0x03.
   */
  public final static int MODE_DEFAULT = -1;
  public final static int MODE_CHECK_Z = 0x01;
  public final static int MODE_WRITE_Z = 0x02;
  public final static int MODE_WRITE_FRAME = 0x04;

  public void setTransform(float[] transform);

  public float[] transform();

  public void setWhichChoice(int whichChoice);

  public int whichChoice();

  public void setMode(int mode);

  public int mode();
}
