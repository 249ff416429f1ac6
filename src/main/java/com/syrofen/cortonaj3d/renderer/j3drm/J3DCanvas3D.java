package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.engine.ViewerComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.J3DGraphics2D;

/**
 * The J3DCanvas3D class.
 */
class J3DCanvas3D extends Canvas3D {
    private Component m_glassPane;
    /**
     * Registered in addNotify, so it must be set before the canvas joins a container for it to
     * take effect.
     */
    private WindowListener m_wListener = null;

    /**
     * Creates a new instance of Canvas3D.
     *
     * @param gc - the graphics context to render to
     */
    public J3DCanvas3D(GraphicsConfiguration gc) {
        super(gc);
    }

    /**
     * Creates a new instance of Canvas3D.
     *
     * @param gc      - the graphics context to render to
     * @param offScr  - true if this Canvas3D is an offscreen canvas
     */
    public J3DCanvas3D(GraphicsConfiguration gc, boolean offScr) {
        super(gc, offScr);
    }

    /**
     * Sets the glassPane.
     *
     * @param glassPane the glassPane.
     */
    public void setGlassPane(Component glassPane) {
        m_glassPane = glassPane;
    }

    /**
     * Gets the glassPane.
     *
     * @return the glassPane.
     */
    Component getGlassPane() {
        return m_glassPane;
    }

    public void setWindowListener(WindowListener wListener) {
        m_wListener = wListener;
    }

    @Override
    public void postRender() {
        // The glass pane is painted after the 3D frame, so it shows on top of the scene.
        super.postRender();
        if (m_glassPane != null) {
            J3DGraphics2D graphics = getGraphics2D();
            m_glassPane.paint(graphics);
            // Flushes the 2D drawing so it appears in the current frame.
            graphics.flush(true);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (m_wListener!=null) {
            Window windowParent = null;
            Container parent = this.getParent();
            // Walks up to the topmost Window, because the last match overwrites earlier ones; if
            // there is no window, no listener is added.
            while (parent != null) {
                if (parent instanceof Window) {
                    windowParent = (Window) parent;
                }
                parent = parent.getParent();
            }
            if (windowParent != null) {
                windowParent.addWindowListener(m_wListener);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        ((ViewerComponent) getParent()).getCoreView().getContext().setNeedRedraw();
        super.paint(g);
    }
}
