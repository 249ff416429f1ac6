/*
 * Declares raster image data: initialize receives the size, a FORMAT_ code, a pixel Buffer and a
 * ShortBuffer palette, and width, height and format read them back.
 */
package com.syrofen.cortonaj3d.renderer.api;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public interface RobImage
{
  /**
   * The only negative code.
   */
  int FORMAT_INVALID = -1;

  /**
   * Codes are fixed values with gaps at 3 and 7, so they cannot serve as dense array indexes
   * without a mapping.
   */
  int FORMAT_INT_RGB = 1;
  int FORMAT_INT_ARGB = 2;
  int FORMAT_INT_BGR = 4;
  int FORMAT_3BYTE_BGR = 5;
  int FORMAT_4BYTE_ABGR = 6;
  int FORMAT_USHORT_565_RGB = 8;
  int FORMAT_USHORT_555_RGB = 9;
  int FORMAT_BYTE_GRAY = 10;
  int FORMAT_USHORT_GRAY = 11;
  int FORMAT_BYTE_BINARY = 12;
  int FORMAT_BYTE_INDEXED = 13;
  int FORMAT_2BYTE_GRAY_ALPHA = 14;

  public void initialize(int width, int height, int format, Buffer data, ShortBuffer palette);
  
  public int width();

  public int height();

  public int format();
}
