/*
 * Per-vertex coordinate data stored as a flat float array with dim() floats per coordinate. The
 * dimension comes from the subclass, and the vector and position math helpers are picked to match
 * it.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;

/// COORD SET

public abstract class CoordSet extends AttributeSet<Geometry> implements RobCoordSet, Dimensional {
    protected CoordSet() {
    }

    @Override
    public void setCoords(float[] coords, int count) {
        setAttributes(coords, count);
    }

    @Override
    public final float[] coords() {
        return attributes();
    }

    @Override
    public final int coordCount() {
        return count();
    }

    /**
     * Reads coordinate j starting at offset j*dim(); for example with dim 3 and j 2 it copies
     * floats 6 to 8 into p.
     */
    final void getCoord(double[] p, int j) {
        vecMath().copy(p, coords(), j * dim());
    }

    @Override
    public final boolean is2D() {
        return dim() == 2;
    }

    @Override
    public final boolean is3D() {
        return dim() == 3;
    }

    @Override
    public final VecMath vecMath() {
        return VecMath.instance(dim());
    }

    @Override
    public final PosMath posMath() {
        return PosMath.instance(dim());
    }
}
