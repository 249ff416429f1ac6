package com.syrofen.cortonaj3d.renderer.softrenderer;

/**
 * Plots one pixel into the ARGB colour buffer and the int depth buffer. A larger w counts as
 * nearer.
 */
public class DrawPointRaster {

    /**
     * u and v in uvw are 16.16 fixed point and w is a plain int. v counts from the bottom, so the
     * row is flipped against hei. No bounds are checked, so the caller must clip.
     */
    public static void drawPoint(int[] uvw, byte[] rgb, byte a, int[] cb, int[] zb, int z_mode, int hei, int wid) {
        int alpha = a & 0xFF;
        boolean check = (z_mode & (Raster.Z_MODE_CHECK_Z)) > 0;
        boolean write = (z_mode & (Raster.Z_MODE_WRITE_Z)) > 0;
        boolean color = (z_mode & (Raster.Z_MODE_WRITE_COLOR)) > 0;

        // With neither colour nor depth writes, nothing can change.
        if (!color && !write) {
            return;
        }

        int u = uvw[0] >> 16;
        int v = uvw[1] >> 16;
        int w = uvw[2];
        int r = rgb[0] & 0xFF;
        int g = rgb[1] & 0xFF;
        int b = rgb[2] & 0xFF;

        // Example: wid 100, hei 50, u 3, v 0 gives index 100*49 + 3 = 4903, the top row of the
        // buffer.
        int pos = wid * (hei - v - 1) + u;
        if (check) {
            if (w > zb[pos]) {
                if (write) zb[pos] = w;
                if (color) {
                    // The byte 0xFF is -1, so compare it as a byte. Full opacity skips blending.
                    if (a == (byte) 0xFF) {
                        cb[pos] = 0xFF000000 | ((rgb[0] << 16) & 0x00FF0000) | ((rgb[1] << 8) & 0x0000FF00) | (rgb[2] & 0x000000FF);
                    }
                    else {
                        cb[pos] = blend(cb[pos], alpha, r, g, b);
                    }
                }
            }
        }
        else {
            if (write) zb[pos] = w;
            if (color) {
                if (a == (byte) 0xFF) {
                    cb[pos] = 0xFF000000 | ((rgb[0] << 16) & 0x00FF0000) | ((rgb[1] << 8) & 0x0000FF00) | (rgb[2] & 0x000000FF);
                }
                else {
                    cb[pos] = blend(cb[pos], alpha, r, g, b);
                }
            }
        }
    }

    /**
     * Blends a translucent color over a stored pixel: each channel, and the pixel's alpha toward
     * alpha itself, is lerped toward the source by alpha/256, so even alpha 254 never fully
     * reaches the source. For example, old red 100, new red 200 and alpha 128 add 50, giving 150.
     * The unsigned shift keeps a stored alpha of 0x80 or more positive.
     */
    static int blend(int pixel, int alpha, int r, int g, int b) {
        final int oldA = (pixel >>> 24);
        final int oldR = ((pixel & 0x00ff0000) >> 16);
        final int oldG = ((pixel & 0x0000ff00) >> 8);
        final int oldB = (pixel & 0x000000ff);

        return (oldA + ((alpha * (alpha - oldA)) >> 8)) << 24 | (oldR + ((alpha * (r - oldR)) >> 8)) << 16 | (oldG + ((alpha * (g - oldG)) >> 8)) << 8 | (oldB + ((alpha * (b - oldB)) >> 8));
    }
}
