/*
 * Orthogonal camera for the JOGL renderer. prepareProjection loads an orthographic projection from
 * the view bounds, widened on wide views, then applies the view's scale. project is not supported
 * and throws.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.OrthogonalCamera;
import com.syrofen.cortonaj3d.renderer.core.View;

import javax.media.opengl.GL;

/**
 * Implementation of RobOrthogonalCamera class.
 */
final class JOGLOrthogonalCamera extends OrthogonalCamera implements JOGLCamera {
//.....Constructor
    JOGLOrthogonalCamera(int dim) {
        super(dim);
    }

//.....Renderer methods

    public void project(Geometry.CoordAtom coordAtom) {
        throw new UnsupportedOperationException("Not supported.");
    }

    public void prepareProjection(View view, double minZ, double maxZ) {
        final JOGLView joglView = (JOGLView)view;
        final GL gl = joglView.gl();
        // Set projection matrix
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        // When the view is wider than tall, all bounds are scaled by width/height; for example,
        // 800x400 gives k = 2. Otherwise k = 1 and the bounds are used as they are.
        double k = view.height() < view.width() ? view.width()/view.height() : 1;
        gl.glOrtho(k*view.left(), k*view.right(), k*view.bottom(), k*view.top(), minZ, maxZ);
        gl.glScaled(view.scaleX(), view.scaleY(), 1);
    }
}
