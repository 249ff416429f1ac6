/*
 * Orthographic camera that copies its transform onto a Java 3D TransformGroup through a
 * J3DTransformAdapter and sets the canvas view to parallel projection. The constructor and
 * setTransform() push the matrix to the adapter, and attach, detach and update pass straight
 * through to it.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.Frustum;
import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.OrthogonalCamera;
import com.syrofen.cortonaj3d.renderer.core.View;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;

final class J3DOrthogonalCamera extends OrthogonalCamera implements J3DCamera {
    J3DTransformAdapter m_adapter = new J3DTransformAdapter();

    J3DOrthogonalCamera(int dim) {
        super(dim);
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

        Canvas3D canvas = ((J3DView) coreView).canvas();
        javax.media.j3d.View view = canvas.getView();
        view.setProjectionPolicy(javax.media.j3d.View.PARALLEL_PROJECTION);
        view.setScreenScalePolicy(javax.media.j3d.View.SCALE_EXPLICIT);
        // The scale is a quarter of the smaller view side times the physical screen width times
        // scaleFactor(); an 800x600 view, a screen width of 0.3 and a factor of 1 give
        // 0.25*600*0.3 = 45.
        view.setScreenScale(0.25D * Math.min(coreView.width(), coreView.height()) *
                canvas.getScreen3D().getPhysicalScreenWidth() * this.scaleFactor());
    }

    @Override
    public void project(Geometry.CoordAtom coordAtom) {
        throw new UnsupportedOperationException("Not supported.");
    }
}
