package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.Layer;

import javax.media.j3d.Geometry;

/**
 * Java-related geometry methods.
 */
interface J3DGeometry
{
    /**
     * Geometry is produced only at rendering time. When geometry 3D-specific properties
     * changed geometry is considered as to be rebuilt with next call of this method.
     *
     * @param v 3D view of polygon geometry
     * @param l 3D layer
     * @param back true if reverse face geometry is needed
     * @return geometry to be used when constructing shape
     */
    Geometry geometry(J3DView v, J3DLayer l, boolean back);

    /**
     * Check if produced or to be rendered geometry requires Unlit Appearance or not.
     *
     * @return true if unlit appearance required.
     */
    boolean isUnlit();

    /*
     * Check if geometry has changed. 2D/3D specific geometry-related parameters can be changed any time
     * outside rendering loop. That will not affect rendered geometry until next rendering.
     * This method returns true if some new geometry-related parameters set since last rendering.
     *
     * @return true if geometry has changed since last rendering loop.
     */
    boolean isChanged();

    /**
     * This flag is used to decide if we can optimize graphic by enabling face culling.
     *
     * @return true if this geometry produces CCW face geometry
     */
    boolean isCCW();

    /**
     * This flag is used to decide if we can optimize graphic by enabling face culling.
     *
     * @see #isCCW()
     * @return true if this geometry is solid
     */
    boolean isSolid(Layer l);

    /**
     * Check if geometry already has normals.
     *
     * @return true if geometry already has normals.
     * @see #isSolid(Layer)
     */
    boolean hasNormals();

}
