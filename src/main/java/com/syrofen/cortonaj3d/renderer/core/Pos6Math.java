/*
 * Two-dimensional PosMath: dim() returns 2, and each operation forwards unchanged to the static
 * method of Pos6d with the same name, except identPos, which calls getIdentity. The class adds no
 * arithmetic of its own.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.util.Pos6d;

/**
 * Pos6 math functions.
 */
public final class Pos6Math extends PosMath {
    /**
     * Instance that PosMath.instance(2) returns. Unlike the Pos12Math instance, it is not final.
     */
    public static PosMath instance = new Pos6Math();

    public int dim() {
        return 2;
    }

    public double[] newPos() {
        return Pos6d.newPos();
    }

    public double[] copy(double[] dst, double[] src) {
        return Pos6d.copy(dst, src);
    }

    public double[] copy(double[] dst, float[] src) {
        return Pos6d.copy(dst, src);
    }

    public void pntToBas(double[] dst, int dstOff, double[] pos, double[] src, int srcOff) {
        Pos6d.pntToBas(dst, dstOff, pos, src, srcOff);
    }

    public void vecToBas(double[] dst, int dstOff, double[] pos, double[] src, int srcOff) {
        Pos6d.vecToBas(dst, dstOff, pos, src, srcOff);
    }

    public void posToBas(double[] dst, double[] pos, double[] src) {
        Pos6d.posToBas(dst, pos, src);
    }

    public double[] identPos() {
        return Pos6d.getIdentity();
    }

    public void invert(double[] dst, double[] src) {
        Pos6d.invert(dst, src);
    }

    public double maxScale(double[] pos) {
        return Pos6d.maxScale(pos);
    }

    public double avrScale(double[] pos) {
        return Pos6d.avrScale(pos);
    }

    public boolean isLeftHanded(double[] pos) {
        return Pos6d.isLeftHanded(pos);
    }

    public boolean isOrthonormal(double[] pos) {
        return Pos6d.isOrthonormal(pos);
    }
}
