package com.syrofen.cortonaj3d.core.util;

/**
 * 2D position math on float[6] matrices: the origin at 0..1, then the X and Y axes at 2..3 and
 * 4..5.
 */
public final class Pos6f {
    private static final float[] identity = { 0, 0, 1, 0, 0, 1 };

    private Pos6f() {
    }

    public static float[] makeIdentity() {
        return identity.clone();
    }

    /**
     * Makes pos a pure translation.
     */
    public static void setTranslation(float[] pos, float[] translation) {
        System.arraycopy(identity, 0, pos, 0, 6);
        pos[0] = translation[0];
        pos[1] = translation[1];
    }

    /**
     * Makes pos a pure rotation by angle radians (counterclockwise).
     */
    public static void setRotation(float[] pos, float angle) {
        float s = (float)Math.sin(angle);
        float c = (float)Math.cos(angle);
        pos[0] = 0;
        pos[1] = 0;
        pos[2] = c;
        pos[3] = s;
        pos[4] = -s;
        pos[5] = c;
    }

    /**
     * Makes pos a pure scale.
     */
    public static void setScale(float[] pos, float[] scale) {
        pos[0] = 0;
        pos[1] = 0;
        pos[2] = scale[0];
        pos[3] = 0;
        pos[4] = 0;
        pos[5] = scale[1];
    }

    /**
     * pos = pos * q: q is applied first, then pos.
     */
    public static void multiply(float[] pos, float[] q) {
        float x = q[0] * pos[2] + q[1] * pos[4] + pos[0];
        float y = q[0] * pos[3] + q[1] * pos[5] + pos[1];
        float xx = q[2] * pos[2] + q[3] * pos[4];
        float xy = q[2] * pos[3] + q[3] * pos[5];
        float yx = q[4] * pos[2] + q[5] * pos[4];
        float yy = q[4] * pos[3] + q[5] * pos[5];
        pos[0] = x;
        pos[1] = y;
        pos[2] = xx;
        pos[3] = xy;
        pos[4] = yx;
        pos[5] = yy;
    }
}
