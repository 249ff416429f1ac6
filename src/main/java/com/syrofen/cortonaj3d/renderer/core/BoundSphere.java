/*
 * A bounding sphere whose dimension comes from the length of its center vector; invalidation moves
 * the center to the origin and sets the radius to zero.
 */
package com.syrofen.cortonaj3d.renderer.core;

/// BOUND SPHERE

public class BoundSphere extends Dimension {
    double[] center;
    double radius = 0.0;

    BoundSphere(int dim) {
        VecMath vm = VecMath.instance(dim);
        center = vm.newVec();
        vm.set0(center);
    }

    @Override
    public final int dim() {
        return center.length;
    }

    void invalidate() {
        vecMath().set0(center);
        radius = 0.0;
    }
}
