package com.syrofen.cortonaj3d.core.util;

/**
 * Position math on float[12] matrices: the origin at 0..2, then the X, Y and Z axes at 3..5, 6..8
 * and 9..11. "ToBas" maps from the position's own (object) frame into its base frame, "ToObj" the
 * other way round.
 */
public final class Pos {
    /**
     * Identity position; must not be changed.
     */
    public static final float[] identity = { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1 };

    private Pos() {
    }

    public static float[] makeIdentity() {
        return identity.clone();
    }

    public static float[] makeIdentity(float[] pos) {
        System.arraycopy(identity, 0, pos, 0, 12);
        return pos;
    }

    public static float[] copy(float[] src, float[] dst) {
        System.arraycopy(src, 0, dst, 0, 12);
        return dst;
    }

    public static boolean equal(float[] pos1, float[] pos2) {
        for (int i = 0; i < 12; i++) {
            if (pos1[i] != pos2[i])
                return false;
        }
        return true;
    }

    public static float[] invert(float[] pos) {
        return invert(pos, new float[12]);
    }

    /**
     * Inverts the position; a singular basis is left as its adjugate.
     */
    public static float[] invert(float[] pos, float[] dst) {
        float[] r = new float[12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int i1 = (i + 1) % 3;
                int i2 = (i + 2) % 3;
                int j1 = (j + 1) % 3;
                int j2 = (j + 2) % 3;
                r[3 + i + j * 3] = pos[3 + i1 * 3 + j1] * pos[3 + i2 * 3 + j2] - pos[3 + i1 * 3 + j2] * pos[3 + i2 * 3 + j1];
            }
        }
        float d = r[3] * pos[3] + r[4] * pos[6] + r[5] * pos[9];
        if (d != 0) {
            float k = 1 / d;
            for (int i = 3; i < 12; i++)
                r[i] *= k;
        }
        for (int i = 0; i < 3; i++)
            r[i] = -pos[0] * r[3 + i] - pos[1] * r[6 + i] - pos[2] * r[9 + i];
        return copy(r, dst);
    }

    public static void pntToBas(float[] base, float[] src, int srcOffset, float[] dst, int dstOffset) {
        float x = src[srcOffset], y = src[srcOffset + 1], z = src[srcOffset + 2];
        dst[dstOffset] = x * base[3] + y * base[6] + z * base[9] + base[0];
        dst[dstOffset + 1] = x * base[4] + y * base[7] + z * base[10] + base[1];
        dst[dstOffset + 2] = x * base[5] + y * base[8] + z * base[11] + base[2];
    }

    public static void pntToBas(float[] base, float[] pnt) {
        pntToBas(base, pnt, 0, pnt, 0);
    }

    public static void pntsToBas(float[] base, float[] src, float[] dst, int count) {
        for (int i = 0; i < 3 * count; i += 3)
            pntToBas(base, src, i, dst, i);
    }

    public static void pntsToBas(float[] base, float[] pnts, int count) {
        pntsToBas(base, pnts, pnts, count);
    }

    public static void vecToBas(float[] base, float[] src, int srcOffset, float[] dst, int dstOffset) {
        float x = src[srcOffset], y = src[srcOffset + 1], z = src[srcOffset + 2];
        dst[dstOffset] = x * base[3] + y * base[6] + z * base[9];
        dst[dstOffset + 1] = x * base[4] + y * base[7] + z * base[10];
        dst[dstOffset + 2] = x * base[5] + y * base[8] + z * base[11];
    }

    public static void vecToBas(float[] base, float[] src, float[] dst) {
        vecToBas(base, src, 0, dst, 0);
    }

    public static void vecToBas(float[] base, float[] vec) {
        vecToBas(base, vec, 0, vec, 0);
    }

    public static void vecsToBas(float[] base, float[] src, float[] dst, int count) {
        for (int i = 0; i < 3 * count; i += 3)
            vecToBas(base, src, i, dst, i);
    }

    /**
     * Normals go through the inverse transposed basis, so they stay perpendicular to surfaces under
     * non-uniform scale; the result is normalized.
     */
    public static void norsToBas(float[] base, float[] src, float[] dst, int count) {
        float[] inv = invert(base);
        for (int i = 0; i < 3 * count; i += 3) {
            float x = src[i], y = src[i + 1], z = src[i + 2];
            dst[i] = x * inv[3] + y * inv[4] + z * inv[5];
            dst[i + 1] = x * inv[6] + y * inv[7] + z * inv[8];
            dst[i + 2] = x * inv[9] + y * inv[10] + z * inv[11];
            Vec3f.normalize(dst, i);
        }
    }

    public static void norToBas(float[] base, float[] nor) {
        norsToBas(base, nor, nor, 1);
    }

    public static void pntToObj(float[] base, float[] pnt) {
        pntToBas(invert(base), pnt);
    }

    public static void pntsToObj(float[] base, float[] src, float[] dst, int count) {
        pntsToBas(invert(base), src, dst, count);
    }

    /**
     * The base origin expressed in the object frame of pos, e.g. the camera location when pos maps
     * the object into camera space.
     */
    public static void pntZeroToObj(float[] pos, float[] dst) {
        float[] inv = invert(pos);
        dst[0] = inv[0];
        dst[1] = inv[1];
        dst[2] = inv[2];
    }

    public static void vecToObj(float[] base, float[] vec) {
        vecToBas(invert(base), vec);
    }

    public static void vecsToObj(float[] base, float[] src, float[] dst, int count) {
        vecsToBas(invert(base), src, dst, count);
    }

    /**
     * dst = base applied after pos.
     */
    public static void posToBas(float[] base, float[] pos, float[] dst) {
        float[] r = new float[12];
        pntToBas(base, pos, 0, r, 0);
        vecToBas(base, pos, 3, r, 3);
        vecToBas(base, pos, 6, r, 6);
        vecToBas(base, pos, 9, r, 9);
        copy(r, dst);
    }

    public static void posToBas(float[] base, float[] pos) {
        posToBas(base, pos, pos);
    }

    /**
     * dst = inverse of base applied after pos.
     */
    public static void posToObj(float[] base, float[] pos, float[] dst) {
        posToBas(invert(base), pos, dst);
    }

    /**
     * Rotates the axes of pos about axis (unit length, in the base frame) by the angle with the
     * given sine and cosine; the origin is kept.
     */
    public static void rotate(float[] pos, float[] axis, float sin, float cos) {
        float[] v = new float[3];
        for (int i = 3; i < 12; i += 3) {
            Vec3f.copy(pos, i, v, 0);
            Vec3f.rotate(v, axis, sin, cos, v);
            Vec3f.copy(v, pos, i);
        }
    }

    /**
     * Writes the rotation (axis, angle in radians) into the axes of pos; the origin is kept and
     * the axis may be read from pos itself.
     */
    public static float[] rotToPos(float[] axis, float angle, float[] pos) {
        float x = axis[0], y = axis[1], z = axis[2];
        float len = (float)Math.sqrt(x * x + y * y + z * z);
        if (len > 0) {
            x /= len;
            y /= len;
            z /= len;
        }
        float s = (float)Math.sin(angle);
        float c = (float)Math.cos(angle);
        float k = 1 - c;

        pos[3] = x * x * k + c;
        pos[4] = y * x * k + z * s;
        pos[5] = z * x * k - y * s;

        pos[6] = x * y * k - z * s;
        pos[7] = y * y * k + c;
        pos[8] = z * y * k + x * s;

        pos[9] = x * z * k + y * s;
        pos[10] = y * z * k - x * s;
        pos[11] = z * z * k + c;
        return pos;
    }

    public static float[] rotToPos(float[] rot, float[] pos) {
        return rotToPos(rot, rot[3], pos);
    }

    public static float[] rotToPos(float[] rot) {
        return rotToPos(rot, makeIdentity());
    }

    /**
     * Extracts the rotation (axis, angle) of an orthonormal basis; the identity gives (0, 0, 1, 0).
     */
    public static void posToRot(float[] pos, float[] rot) {
        double c = (pos[3] + pos[7] + pos[11] - 1) / 2;
        double[] r = new double[3];
        int leading;
        if (pos[3] > pos[7])
            leading = (pos[3] > pos[11]) ? 0 : 2;
        else
            leading = (pos[7] > pos[11]) ? 1 : 2;
        switch (leading) {
            case 0:
                r[0] = (pos[3] - c) * 2;
                r[1] = pos[4] + pos[6];
                r[2] = pos[5] + pos[9];
                break;
            case 1:
                r[1] = (pos[7] - c) * 2;
                r[2] = pos[8] + pos[10];
                r[0] = pos[4] + pos[6];
                break;
            default:
                r[2] = (pos[11] - c) * 2;
                r[0] = pos[5] + pos[9];
                r[1] = pos[8] + pos[10];
                break;
        }
        double len = Math.sqrt(r[0] * r[0] + r[1] * r[1] + r[2] * r[2]);
        if (len == 0) {
            rot[0] = 0;
            rot[1] = 0;
            rot[2] = 1;
            rot[3] = 0;
            return;
        }
        for (int i = 0; i < 3; i++)
            r[i] /= len;

        double xx = Math.abs(r[0]), yy = Math.abs(r[1]), zz = Math.abs(r[2]);
        double angle;
        if (xx > yy && xx > zz)
            angle = Math.atan2((pos[8] - pos[10]) / (2 * r[0]), c);
        else if (yy > zz)
            angle = Math.atan2((pos[9] - pos[5]) / (2 * r[1]), c);
        else
            angle = Math.atan2((pos[4] - pos[6]) / (2 * r[2]), c);
        rot[0] = (float)r[0];
        rot[1] = (float)r[1];
        rot[2] = (float)r[2];
        rot[3] = (float)angle;
    }

    /**
     * Builds the VRML Transform matrix T * C * R * SR * S * -SR * -C.
     */
    public static void transformToPos(float[] translation, float[] rotation, float[] scale, float[] scaleOrientation,
                                      float[] center, float[] pos) {
        float[] m = rotToPos(scaleOrientation, -scaleOrientation[3], makeIdentity());
        for (int i = 0; i < 3; i++) {
            m[3 + 3 * i] *= scale[0];
            m[4 + 3 * i] *= scale[1];
            m[5 + 3 * i] *= scale[2];
        }
        posToBas(rotToPos(scaleOrientation), m);
        posToBas(rotToPos(rotation), m);
        float[] c = center.clone();
        vecToBas(m, c);
        m[0] = translation[0] + center[0] - c[0];
        m[1] = translation[1] + center[1] - c[1];
        m[2] = translation[2] + center[2] - c[2];
        copy(m, pos);
    }

    /**
     * Splits pos into the Transform fields; see {@link SvDecomposition#posToTransform}.
     */
    public static boolean posToTransform(float[] pos, float[] translation, float[] rotation, float[] scale,
                                         float[] scaleOrientation) {
        return SvDecomposition.posToTransform(pos, translation, rotation, scale, scaleOrientation);
    }

    /**
     * Builds an orthonormal position at beg whose Z axis points along dir.
     */
    public static void makeOrtZCodirect(float[] beg, float[] dir, float[] pos) {
        Vec3f.copy(beg, pos, 0);
        Vec3f.normalize(dir, 0, pos, 9);
        Vec3f.makeOrthogonal(pos, 9, pos, 3);
        Vec3f.normalize(pos, 3);
        Vec3f.cross(pos, 9, pos, 3, pos, 6);
    }
}
