/*
 * A 3D layer with a perspective default camera and a lazily created background camera.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;

final class SRLayer3D extends SRLayer
{

    /**
     * The field is static, so every 3D layer shares one background camera, created on first
     * request.
     */
    private static SRPerspectiveCamera m_bgCam = null;

    SRLayer3D()
    {
        super(new SRPerspectiveCamera());
    }

    @Override
    public int dim()
    {
        return 3;
    }

    @Override
    protected PerspectiveCamera backgroundCamera()
    {
        if (m_bgCam == null)
            m_bgCam = new SRPerspectiveCamera();

        return m_bgCam;
    }
}
