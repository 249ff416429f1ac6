/*
 * Perspective camera that copies its transform onto a Java 3D TransformGroup through a
 * J3DTransformAdapter and sets the canvas view to perspective projection. The constructor and
 * setTransform() push the matrix to the adapter, and attach, detach and update pass straight
 * through to it.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.Frustum;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;
import com.syrofen.cortonaj3d.renderer.core.View;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;

final class J3DPerspectiveCamera extends PerspectiveCamera implements J3DCamera {
    J3DTransformAdapter m_adapter = new J3DTransformAdapter();

    J3DPerspectiveCamera() {
        m_adapter.setMatrix(this.transform());
    }

    @Override
    public void setTransform(float[] matrix) {
        super.setTransform(matrix);
        m_adapter.setMatrix(this.transform());
    }

    @Override
    public void attach(TransformGroup group) {
        m_adapter.attach(group);
    }

    @Override
    public void detach() {
        m_adapter.detach();
    }

    @Override
    public void update(J3DView view, J3DLayer layer) {
        m_adapter.update();
    }

    @Override
    protected void initFrustum(Frustum frustum, View coreView) {
        super.initFrustum(frustum, coreView);

        double fieldOfView = this.viewAngle();
        double aspectRatioI = coreView.width() / coreView.height();
        // Java 3D's field of view is horizontal, so a view wider than tall gets a widened angle,
        // keeping viewAngle() across the height. For 90 degrees on a 2:1 view, 2*atan(tan(45°)*2)
        // is about 126.9 degrees.
        if (aspectRatioI > 1) {
            fieldOfView = 2 * Math.atan(Math.tan(fieldOfView / 2) * aspectRatioI);
        }

        Canvas3D canvas = ((J3DView) coreView).canvas();
        javax.media.j3d.View view = canvas.getView();
        view.setProjectionPolicy(javax.media.j3d.View.PERSPECTIVE_PROJECTION);
        view.setScreenScalePolicy(javax.media.j3d.View.SCALE_SCREEN_SIZE);
        view.setFieldOfView(fieldOfView);
    }

    @Override
    public void project(Geometry.CoordAtom coordAtom) {
        throw new UnsupportedOperationException("Not supported.");
    }
}
