/*
 * 3D camera reporting type 0 that scales camera-space x and y by the view's focus over depth.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobPerspectiveCamera;

/**
 * Base class for perspective camera.
 */
public abstract class PerspectiveCamera extends Camera implements RobPerspectiveCamera {
    private float m_viewAngle;
    /** Cotangent of half the view angle. */
    private double m_viewTan;

    protected PerspectiveCamera() {
        super(3);
        setViewAngle((float) (Math.PI / 4));
    }

    public final void setViewAngle(float value) {
        m_viewAngle = value;
        // Caches the cotangent of half the angle. The default of π/4 gives about 2.414.
        m_viewTan = 1 / Math.tan(0.5 * m_viewAngle);
    }

    public final float viewAngle() {
        return m_viewAngle;
    }

    public final int type() {
        return 0;
    }

    protected void initFrustum(Frustum frustum, View view) {
        frustum.initPerspective(view, focus(view));
    }

    public final void project(View viewpoint, double[] cam, double[] uv) {
        // Dividing by -z gives points with negative z a positive scale. Focus 2 and cam (1, 0.5,
        // -4) give uv (0.5, 0.25).
        double w = -focus(viewpoint) / cam[2];

        uv[0] = cam[0] * w;
        uv[1] = cam[1] * w;
    }

    protected final double focus(View viewpoint) {
        return viewpoint.focus(m_viewTan);
    }
}
