/*
 * An axis-aligned box stored as min and max corner vectors whose length gives the dimension. It
 * offers point tests for inside and outside. The two tests use strict comparisons in opposite
 * directions, so a point exactly on a face counts neither as out nor as in.
 */
package com.syrofen.cortonaj3d.renderer.core;

/// BOUND BOX

public final class BoundBox extends Dimension {
    double[] minBound;
    double[] maxBound;

    BoundBox(int dim) {
        VecMath vm = VecMath.instance(dim);
        minBound = vm.newVec();
        maxBound = vm.newVec();
        vm.set0(minBound);
        vm.set0(maxBound);
    }

    @Override
    public int dim() {
        return minBound.length;
    }

    /**
     * Collapses the box to a single point at the origin; afterwards pntIn is false for every
     * point, and pntOut is false only at the origin.
     */
    void invalidate() {
        VecMath vm = vecMath();
        vm.set0(minBound);
        vm.set0(maxBound);
    }

    boolean pntOut(double[] pnt) {
        // For dimensions other than 2 or 3 no test is made, and the point is treated as not out.
        switch (dim()) {
            case 3:
                if (pnt[2] < minBound[2] || maxBound[2] < pnt[2]) {
                    return true;
                }
                // fall through to the x/y check
            case 2:
                // Example: with x bounds 0..1, x = 1 is not out because the comparison is strict.
                if (pnt[1] < minBound[1] || maxBound[1] < pnt[1]
                        || pnt[0] < minBound[0] || maxBound[0] < pnt[0]) {
                    return true;
                }
                break;
            default:
                return false;
        }
        return false;
    }

    boolean pntIn(double[] pnt) {
        // For dimensions other than 2 or 3 every point is treated as inside.
        switch (dim()) {
            case 3:
                if (pnt[2] <= minBound[2] || maxBound[2] <= pnt[2]) {
                    return false;
                }
                // fall through to the x/y check
            case 2:
                // Example: with x bounds 0..1, x = 1 fails this test, so boundary points are never
                // inside.
                if (pnt[1] <= minBound[1] || maxBound[1] <= pnt[1]
                        || pnt[0] <= minBound[0] || maxBound[0] <= pnt[0]) {
                    return false;
                }
                break;
            default:
                return true;
        }
        return true;
    }
}
