/*
 * A 3D layer whose default camera is a perspective camera. Its background camera is created on
 * first request.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;

/**
 * Implementation of 3D layer.
 */
final class JOGLLayer3D extends JOGLLayer {
//.....Constructor
    JOGLLayer3D() {
        super(new JOGLPerspectiveCamera());
    }

//.....Properties

    public int dim() {
        return 3;
    }

    protected PerspectiveCamera backgroundCamera() {
        // m_bgCam is static, so every 3D layer shares one background camera, created by whichever
        // layer asks first.
        if (m_bgCam == null) { m_bgCam = new JOGLPerspectiveCamera(); }
        return m_bgCam;
    }
//.....Implementation
    private static JOGLPerspectiveCamera m_bgCam = null;
}
