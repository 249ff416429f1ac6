/*
 * Base for images placed at a point, either in scene coordinates or given directly, with a pixel
 * width and height. reject() works out the image's pixel origin with origin() and drops the image
 * when its rectangle lies entirely outside the view's pixel bounds. origin() reuses two buffers
 * held by the instance, so the array it returns is overwritten by the next call.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobBitmap;

public abstract class Bitmap implements RobBitmap, Renderable {
    private static final float[] m_defPosition = {0.0f, 0.0f, 0.0f};

    private int m_coordSystem = 0;
    private float[] m_position = m_defPosition;
    private int m_width = 0;
    private int m_height = 0;

    private double[] m_pnt = new double[3];
    private int[] m_orig = new int[2];

    protected Bitmap() {
    }

    @Override
    public void setCoordSystem(int cs) {
        m_coordSystem = cs;
    }

    @Override
    public final int coordSystem() {
        return m_coordSystem;
    }

    @Override
    public void setPosition(float[] pos) {
        m_position = (pos != null) ? pos : m_defPosition;
    }

    @Override
    public final float[] position() {
        return m_position;
    }

    @Override
    public void resize(int width, int height) {
        m_width = width;
        m_height = height;
    }

    @Override
    public final int width() {
        return m_width;
    }

    @Override
    public final int height() {
        return m_height;
    }

    @Override
    public void reset() {
        m_coordSystem = 0;
        m_position = m_defPosition;
        m_width = m_height = 0;
    }

    @Override
    public final boolean is2D() {
        return !is3D();
    }

    @Override
    public final boolean is3D() {
        // Three-dimensional only in coordinate system 0 and when the position has at least three
        // components; any other coordinate system counts as 2D.
        return m_coordSystem == 0 && m_position.length > 2;
    }

    @Override
    public final boolean isUnlit() {
        return true;
    }

    @Override
    public final boolean isBitmap() {
        return true;
    }

    @Override
    public final boolean reject(View view, Appearance appearance, ClipInfo clipInfo) {
        // The bitmap does not use the clip sphere, so the clip info is only cleared.
        clipInfo.invalidate();
        int[] orig = origin(view);
        // Example: origin x -50 with width 40 ends at -10, so with pixelLeft 0 the image is
        // rejected; a right edge exactly on pixelLeft is rejected too.
        if (orig[0] >= view.pixelRight() || orig[0] + m_width <= view.pixelLeft()) {
            return true;
        }
        if (orig[1] >= view.pixelBottom() || orig[1] + m_height <= view.pixelTop()) {
            return true;
        }

        return false;
    }

    protected int[] origin(View view) {
        m_pnt[0] = m_position[0];
        m_pnt[1] = m_position[1];
        // In coordinate system 0 the point is moved into the layer's base frame and projected by
        // the camera; in any other system the stored x and y are used directly.
        if (m_coordSystem == 0) {
            // position is given in scene coordinates: transform and project it
            m_pnt[2] = is3D() ? m_position[2] : 0.0;
            Layer layer = view.layer();
            PosMath pm = layer.posMath();
            pm.pntToBas(m_pnt, layer.modelPos(), m_pnt);

            Camera camera = (Camera) layer.camera();
            camera.project(view, m_pnt, m_pnt);
        }

        double hw = 0.5 * view.container().getWidth();
        double hh = 0.5 * view.container().getHeight();
        // Maps x from view space to pixels around the container's center and rounds to the nearest
        // pixel; for example width 200, origX 0, scaleX 1 and x 0.5 give floor(100*0.5 + 100 +
        // 0.5) = 150.
        m_orig[0] = (int) Math.floor(hw * (view.origX() + m_pnt[0] * view.scaleX()) + hw + 0.5);
        // Y is negated before scaling so that larger view-space y values move up the screen, then
        // offset by half the container height.
        m_orig[1] = (int) Math.floor(hw * (view.origY() - m_pnt[1] * view.scaleY()) + hh + 0.5);
        return m_orig;
    }
}
