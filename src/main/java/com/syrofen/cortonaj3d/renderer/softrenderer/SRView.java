/*
 * Software-rendered view that forwards viewport, clearing, depth-buffer and frame calls from the
 * core View to its own Raster. initialize hands the parent container to the raster. A frame begins
 * with startFrame, which starts a raster render only when the base class agrees and the window has
 * a positive size. It ends with finishFrame, which completes the raster before the base class.
 * Depth range changes go to the layer's camera, which must be an SRCamera or the cast fails.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.RenderedImage;

final class SRView extends View {


    private Raster m_raster = new Raster();
    /**
     * Reused for every clear, so clearViewPort allocates no array per call.
     */
    private byte[] rgb = new byte[3];

    SRView() {
        super(new SRAppearance());
    }

    public void initialize(Container parent) {
        super.initialize(parent);
        m_raster.initialize(parent);
    }

    public void shutdown() {
    }

    public void cleanup() {
    }

    public final Component component() {
        return container();
    }


    protected void setMinMaxZ(double minZ, double maxZ) {
        SRCamera camera = (SRCamera) layer().camera();
        camera.prepareProjection(this, minZ, maxZ);
    }


    /**
     * Needs at least three color channels; each float goes through Util.translateColor into one
     * byte of the scratch buffer.
     */
    protected void clearViewPort(boolean clearFrame, boolean clearZ, float[] color) {
        rgb[0] = Util.translateColor(color[0]);
        rgb[1] = Util.translateColor(color[1]);
        rgb[2] = Util.translateColor(color[2]);

        m_raster.clearViewport(clearFrame, clearZ, rgb);
    }

    protected void viewPortChanged() {
        m_raster.setViewport(pixelLeft(), pixelTop(), pixelRight(), pixelBottom());
    }

    protected void setZBufferMode(boolean writeFrame, boolean writeZ, boolean checkZ) {
        m_raster.setZBufferMode(writeFrame, writeZ, checkZ);
    }


    public void setGlassPane(Component glassPane) {
        m_raster.setGlassPane(glassPane);
    }

    public Component glassPane() {
        return m_raster.getGlassPane();
    }


    public boolean startFrame() {
        if (!super.startFrame())
            return false;

        // A width or height of zero or less skips rendering and reports the frame as not started.
        if (windowWidth() > 0 && windowHeight() > 0)
            return m_raster.startRender(isOffScreen(), windowWidth(), windowHeight());
        else
            return false;
    }

    public void finishFrame() {
        m_raster.finishRender();
        super.finishFrame();
    }

    final Raster raster() {
        return m_raster;
    }


    /* off screen */

    public RenderedImage getRenderedImage() {
        return m_raster.getRenderedImage();
    }

    /* dynamic */

    public void animateCanvas() { /* do nothing */ }

}
