/*
 * Bounding sphere extended with clip-plane flags and, for 3D only, a z range. Each plane has its
 * own bit, so plane sets combine with bitwise OR.
 */
package com.syrofen.cortonaj3d.renderer.core;

/// CLIPINFO

public final class ClipInfo extends BoundSphere {
    public static final int CLIP_LEFT = 1;
    public static final int CLIP_RIGHT = 2;
    public static final int CLIP_TOP = 4;
    public static final int CLIP_BOTTOM = 8;
    public static final int CLIP_NEAR = 16;
    public static final int CLIP_FAR = 32;
    /**
     * Equals the OR of all six plane bits (1+2+4+8+16+32).
     */
    public static final int CLIP_ALL = 63;

    /**
     * Created only in 3D and null in 2D, which is why invalidate checks the dimension first.
     */
    ZRange zr;
    int flags = 0;

    ClipInfo(int dim) {
        super(dim);
        if (is3D()) {
            zr = new ZRange();
        }
    }

    @Override
    void invalidate() {
        super.invalidate();
        flags = 0;
        if (is3D()) {
            zr.invalidate();
        }
    }
}
