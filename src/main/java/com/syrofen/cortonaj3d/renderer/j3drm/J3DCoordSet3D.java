/*
 * Coordinate set whose dim reports three components per coordinate.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

/**
 * The J3DCoordSet3D class.
 */
final class J3DCoordSet3D extends J3DCoordSet {
    @Override
    public int dim() {
        return 3;
    }
}
