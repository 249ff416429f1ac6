/*
 * Position math chosen by dimension. instance(dim) returns the shared 2D or 3D implementation, and
 * subclasses supply the primitives. The final helpers here build on those primitives: they read
 * vectors out of a position array at multiples of dim() and apply point and vector transforms
 * across packed arrays.
 */
package com.syrofen.cortonaj3d.renderer.core;

/**
 * Base class for matrix functions.
 */
public abstract class PosMath extends Dimension {
    /**
     * Only dimensions 2 and 3 are handled; any other value returns null.
     */
    public static PosMath instance(int dim) {
        switch (dim) {
            case 2:
                return Pos6Math.instance;
            case 3:
                return Pos12Math.instance;
        }
        return null;
    }

    public abstract double[] newPos();

    public final double[] newPos(float[] src) {
        // Allocates a new position and fills it from the float matrix.
        return copy(newPos(), src);
    }

    public abstract double[] copy(double[] dst, double[] src);

    public abstract double[] copy(double[] dst, float[] src);

    /**
     * orig, ortX and ortY read the vector stored at offsets 0, dim() and 2·dim() of pos. In 3D
     * these are offsets 0, 3 and 6.
     */
    public final double[] orig(double[] dst, double[] pos) {
        return vecMath().copy(dst, pos, 0);
    }

    public final double[] orig(double[] pos) {
        return orig(vecMath().newVec(), pos);
    }

    public final double[] ortX(double[] dst, double[] pos) {
        return vecMath().copy(dst, pos, dim());
    }

    public final double[] ortX(double[] pos) {
        return ortX(vecMath().newVec(), pos);
    }

    public final double[] ortY(double[] dst, double[] pos) {
        return vecMath().copy(dst, pos, 2 * dim());
    }

    public final double[] ortY(double[] pos) {
        return ortY(vecMath().newVec(), pos);
    }

    public abstract void pntToBas(double[] dst, int dstOff, double[] pos, double[] src, int srcOff);

    public final void pntToBas(double[] dst, double[] pos, double[] src) {
        pntToBas(dst, 0, pos, src, 0);
    }

    public final void pntsToBas(double[] dst, double[] pos, double[] src, int n) {
        // Item i is read from src and written to dst at the same offset, i·dim(), so both arrays
        // must hold n packed entries.
        for (int i = 0; i < n; i++) {
            int offset = i * dim();
            pntToBas(dst, offset, pos, src, offset);
        }
    }

    public abstract void vecToBas(double[] dst, int dstOff, double[] pos, double[] src, int srcOff);

    public final void vecToBas(double[] dst, double[] pos, double[] src) {
        vecToBas(dst, 0, pos, src, 0);
    }

    public final void vecsToBas(double[] dst, double[] pos, double[] src, int n) {
        for (int i = 0; i < n; i++) {
            int offset = i * dim();
            vecToBas(dst, offset, pos, src, offset);
        }
    }

    public abstract void posToBas(double[] dst, double[] pos, double[] src);

    public abstract double[] identPos();

    /**
     * Overwrites pos with the identity from identPos().
     */
    public final void makeIdentity(double[] pos) {
        copy(pos, identPos());
    }

    public abstract void invert(double[] dst, double[] src);

    public abstract double maxScale(double[] pos);

    public abstract double avrScale(double[] pos);

    public abstract boolean isLeftHanded(double[] pos);

    public abstract boolean isOrthonormal(double[] pos);
}
