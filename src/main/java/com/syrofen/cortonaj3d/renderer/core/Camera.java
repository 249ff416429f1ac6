/*
 * Abstract camera with a kind (perspective or orthogonal) reported by subclasses, near and far z
 * values, and projection hooks used by rendering and by bitmap placement. The constructor sets a
 * default transform for the given dimension. Any value other than 2 selects the 3D default.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobCamera;

/// CAMERA

public abstract class Camera extends Position implements RobCamera {
    public static final int PERSPECTIVE = 0;
    public static final int ORTHOGONAL = 1;

    /**
     * Kept as double but read and written as float; both start at -1 until set.
     */
    private double m_minZ = -1.0;
    private double m_maxZ = -1.0;

    private static final float[] m_defPos3D = {0.0f, 0.0f, 10.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] m_defPos2D = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f};

    Camera(int dim) {
        super.setTransform(dim == 2 ? m_defPos2D : m_defPos3D);
    }

    @Override
    public void setMinZ(float z) {
        m_minZ = z;
    }

    @Override
    public final float minZ() {
        return (float) m_minZ;
    }

    @Override
    public void setMaxZ(float z) {
        m_maxZ = z;
    }

    @Override
    public final float maxZ() {
        return (float) m_maxZ;
    }

    public abstract int type();

    public final boolean isPerspective() {
        return type() == PERSPECTIVE;
    }

    public final boolean isOrthogonal() {
        return type() == ORTHOGONAL;
    }

    protected abstract void initFrustum(Frustum frst, View view);

    public abstract void project(Geometry.CoordAtom coord);

    /**
     * Projects srcPnt into view space, writing into dstPnt; Bitmap.origin passes the same array
     * for both.
     */
    public abstract void project(View view, double[] srcPnt, double[] dstPnt);
}
