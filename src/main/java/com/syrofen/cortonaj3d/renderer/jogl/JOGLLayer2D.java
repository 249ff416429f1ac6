/*
 * A 2D layer whose default camera is an orthogonal camera of dimension 2. It has no background
 * camera and throws if one is requested.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;

/**
 * Implementation of 2D layer.
 */
final class JOGLLayer2D extends JOGLLayer {

    JOGLLayer2D() {
        super(new JOGLOrthogonalCamera(2));
    }

    public int dim() {
        return 2;
    }

    protected PerspectiveCamera backgroundCamera() {
        throw new UnsupportedOperationException("Should be unreachable.");
    }
}
