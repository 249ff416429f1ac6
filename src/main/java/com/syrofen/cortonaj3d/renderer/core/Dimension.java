/*
 * Derives the 2D/3D checks and the matching math helpers from the single dim() value that
 * subclasses supply; a dimension other than 2 or 3 is neither 2D nor 3D.
 */
package com.syrofen.cortonaj3d.renderer.core;

public abstract class Dimension implements Dimensional{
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
