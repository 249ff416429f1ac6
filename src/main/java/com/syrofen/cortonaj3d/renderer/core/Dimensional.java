/*
 * Contract for objects with a fixed dimension and math helpers picked to match it.
 */
package com.syrofen.cortonaj3d.renderer.core;

/// DIMENSIONAL

public interface Dimensional {
    int dim();
    boolean is2D();
    boolean is3D();
    VecMath vecMath();
    PosMath posMath();
}
