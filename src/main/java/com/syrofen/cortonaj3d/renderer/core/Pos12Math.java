/*
 * Three-dimensional PosMath: dim() returns 3, and each operation forwards unchanged to the static
 * method of Pos12d with the same name, except identPos, which calls getIdentity. The class adds no
 * arithmetic of its own.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.util.Pos12d;

/**
 * Pos12 math functions.
 */
public final class Pos12Math extends PosMath {
    /**
     * Shared instance that PosMath.instance(3) returns.
     */
    public static final PosMath instance = new Pos12Math();

    public int dim() {
        return 3;
    }

    public double[] newPos() {
        return Pos12d.newPos();
    }

    public double[] copy(double[] dst, double[] src) {
        return Pos12d.copy(dst, src);
    }

    public double[] copy(double[] dst, float[] src) {
        return Pos12d.copy(dst, src);
    }

    public void pntToBas(double[] dst, int dstOff, double[] pos, double[] src, int srcOff) {
        Pos12d.pntToBas(dst, dstOff, pos, src, srcOff);
    }

    public void vecToBas(double[] dst, int dstOff, double[] pos, double[] src, int srcOff) {
        Pos12d.vecToBas(dst, dstOff, pos, src, srcOff);
    }

    public void posToBas(double[] dst, double[] pos, double[] src) {
        Pos12d.posToBas(dst, pos, src);
    }

    /**
     * PosMath.makeIdentity copies this identity into an existing position.
     */
    public double[] identPos() {
        return Pos12d.getIdentity();
    }

    public void invert(double[] dst, double[] src) {
        Pos12d.invert(dst, src);
    }

    public double maxScale(double[] pos) {
        return Pos12d.maxScale(pos);
    }

    public double avrScale(double[] pos) {
        return Pos12d.avrScale(pos);
    }

    public boolean isLeftHanded(double[] pos) {
        return Pos12d.isLeftHanded(pos);
    }

    public boolean isOrthonormal(double[] pos) {
        return Pos12d.isOrthonormal(pos);
    }
}
