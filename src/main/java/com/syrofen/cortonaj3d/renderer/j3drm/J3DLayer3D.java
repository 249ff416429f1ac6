package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;

/**
 * Bridge class from Renderer Model to Java3D-specific render tools.
 * This class represents Java3D BranchGroup.
 */
final class J3DLayer3D extends J3DLayer
{
    /**
     * One background camera is shared by all 3D layers and created on first use.
     */
    private static J3DPerspectiveCamera m_bgCam = null;

    J3DLayer3D()
    {
        super(new J3DPerspectiveCamera());
    }

    /**
     * Get dimensions supported by this layer.
     *
     * @return 3
     */
    public int dim()
    {
        return 3;
    }

    protected PerspectiveCamera backgroundCamera()
    {
        if (m_bgCam == null)
            m_bgCam = new J3DPerspectiveCamera();

        return m_bgCam;
    }
}
