/*
 * Perspective camera for the JOGL renderer. prepareProjection resets the projection matrix and
 * builds a frustum from the view bounds, taken relative to the view origin, then applies the
 * view's scale. project throws.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Geometry;
import com.syrofen.cortonaj3d.renderer.core.PerspectiveCamera;
import com.syrofen.cortonaj3d.renderer.core.View;

import javax.media.opengl.GL;

/**
 * Implementation of RobPerspectiveCamera class.
 */
final class JOGLPerspectiveCamera extends PerspectiveCamera implements JOGLCamera {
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
        // An empty or inverted depth range leaves the identity projection in place.
        if (minZ >= maxZ) { return; }
        double left   = view.left() - view.origX();
        double top    = view.top() - view.origY();
        double right  = view.right() - view.origX();
        double bottom = view.bottom() - view.origY();
        // glFrustum expects bounds on the near plane, so k = minZ/focus(view) rescales them. For
        // example, minZ 1 and focus 500 give k = 0.002.
        double k = minZ/focus(view);
        gl.glFrustum(k*left, k*right, k*bottom, k*top, minZ, maxZ);
        gl.glScaled(view.scaleX(), view.scaleY(), 1);
    }
}
