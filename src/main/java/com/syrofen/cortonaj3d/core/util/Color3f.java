/*
 * Static helpers that copy three-float colors and convert between RGB and HSV, with hue stored as
 * a fraction of a full turn. Each conversion reads all three inputs into locals before writing, so
 * the one-array overloads convert in place.
 */
package com.syrofen.cortonaj3d.core.util;

public final class Color3f {

  private Color3f() {
  }

  public static void copy(float[] clr, float[] res) {
    res[0] = clr[0];
    res[1] = clr[1];
    res[2] = clr[2];
  }

  public static void copy(float[] clr, int offset, float[] res, int resOffset) {
    res[resOffset] = clr[offset];
    res[resOffset + 1] = clr[offset + 1];
    res[resOffset + 2] = clr[offset + 2];
  }

  public static void rgb2hsv(float[] tuple) {
    rgb2hsv(tuple, 0, tuple, 0);
  }

  public static void rgb2hsv(float[] rgb, float[] hsv) {
    rgb2hsv(rgb, 0, hsv, 0);
  }

  public static void rgb2hsv(float[] rgb, int rgbOffset, float[] hsv, int hsvOffset) {

    final float r = rgb[rgbOffset];
    final float g = rgb[rgbOffset + 1];
    final float b = rgb[rgbOffset + 2];

    final float maxv = Math.max(r, Math.max(g, b));
    final float minv = Math.min(r, Math.min(g, b));
    final float diff = maxv - minv;

    hsv[hsvOffset + 2] = maxv;
    // Saturation is spread over maximum; a zero maximum yields 0 instead of dividing by zero.
    hsv[hsvOffset + 1] = maxv != 0 ? diff / maxv : 0;

    // With zero saturation the hue is undefined and set to 0, which also avoids dividing by a zero
    // diff.
    if (hsv[hsvOffset + 1] != 0) {
      float h;
      if (r == maxv) {
        // Example: r=1, g=0.5, b=0 gives diff=1, h=0.5, stored hue 0.5/6 ≈ 0.083.
        h = (g - b) / diff;
      } else if (g == maxv) {
        h = 2 + (b - r) / diff;
      } else {
        h = 4 + (r - g) / diff;
      }
      // Red-dominant colors with b > g give a negative h; adding 6 wraps it into [0, 6).
      if (h < 0) {
        h += 6;
      }

      hsv[hsvOffset] = h / 6;
    } else {
      hsv[hsvOffset] = 0;
    }
  }

  public static void hsv2rgb(float[] tuple) {
    hsv2rgb(tuple, 0, tuple, 0);
  }

  public static void hsv2rgb(float[] hsv, float[] rgb) {
    hsv2rgb(hsv, 0, rgb, 0);
  }

  public static void hsv2rgb(float[] hsv, int hsvOffset, float[] rgb, int rgbOffset) {

    float h = hsv[hsvOffset + 0];
    float s = hsv[hsvOffset + 1];
    float v = hsv[hsvOffset + 2];

    // A hue of exactly 1.0 equals 0, so floor yields sector 0 rather than 6, which no case
    // handles.
    if (h == 1.0f) {
      h = 0.0f;
    } else {
      h *= 6.0f;
    }

    // Example: h=0.25, s=1, v=1 gives h=1.5, i=1, f=0.5, p=0, q=0.5, so case 1 writes (0.5, 1, 0).
    int i = (int)Math.floor(h);

    final float f = h - i;
    final float p = v * (1.0f - s);
    final float q = v * (1.0f - s * f);
    final float t = v * (1.0f - s * (1.0f - f));

    switch (i) {
      case 0:
        rgb[rgbOffset + 0] = v;
        rgb[rgbOffset + 1] = t;
        rgb[rgbOffset + 2] = p;
        break;
      case 1:
        rgb[rgbOffset + 0] = q;
        rgb[rgbOffset + 1] = v;
        rgb[rgbOffset + 2] = p;
        break;
      case 2:
        rgb[rgbOffset + 0] = p;
        rgb[rgbOffset + 1] = v;
        rgb[rgbOffset + 2] = t;
        break;
      case 3:
        rgb[rgbOffset + 0] = p;
        rgb[rgbOffset + 1] = q;
        rgb[rgbOffset + 2] = v;
        break;
      case 4:
        rgb[rgbOffset + 0] = t;
        rgb[rgbOffset + 1] = p;
        rgb[rgbOffset + 2] = v;
        break;
      case 5:
        rgb[rgbOffset + 0] = v;
        rgb[rgbOffset + 1] = p;
        rgb[rgbOffset + 2] = q;
        break;
    }
  }
}
