/*
 * Camera whose projection keeps camera-space x and y unchanged, so image size does not depend on
 * depth. It reports type 1 and builds an orthogonal frustum.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobOrthogonalCamera;

/**
 * Base class for orthogonal cameras.
 */
public abstract class OrthogonalCamera extends Camera implements RobOrthogonalCamera {
    private float m_scaleFactor = 1;

    protected OrthogonalCamera(int dim) {
        super(dim);
    }

    public void setScaleFactor(float value) {
        m_scaleFactor = value;
    }

    public final float scaleFactor() {
        return m_scaleFactor;
    }

    public final int type() {
        return 1;
    }

    protected void initFrustum(Frustum frustum, View view) {
        frustum.initOrthogonal(view);
    }

    public final void project(View viewpoint, double[] cam, double[] uv) {
        // The copy is skipped when uv and cam are the same array, since the values are already in
        // place.
        if (uv != cam) {
            uv[0] = cam[0];
            uv[1] = cam[1];
        }
    }
}
