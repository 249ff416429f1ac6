package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobView;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.RenderedImage;

/**
 * The DummyView class.
 */
public class DummyView implements RobView {
    private Container container_;
    private int style_;
    private Component glassPane_;
    private boolean isOffscreen_;

    /**
     * Only remembers the parent; no component is added to it, so component() stays null.
     */
    public void initialize(Container parent) {
        container_ = parent;
    }

    /**
     * Marks this view as rendering offscreen.
     *
     * @param width  image width
     * @param height image height
     * @return always {@code true}.
     */
    public boolean enableOffScreen(int width, int height) {
        // The width and height are ignored and no image is allocated, so enabling always succeeds.
        isOffscreen_ = true;
        return isOffscreen_;
    }

    /**
     * Disables a previously enabled offscreen renderer.
     */
    public void disableOffScreen() {
        isOffscreen_ = false;
    }

    public boolean isOffScreen() {
        return isOffscreen_;
    }

    public Container container() {
        return container_;
    }

    /**
     * Always null because this view creates no component of its own.
     */
    public Component component() {
        return null;
    }

    public void shutdown() {
    }

    public void cleanup() {
    }

    /**
     * Sets the renderingStyle.
     *
     * @param style the renderingStyle.
     */
    public void setRenderingStyle(int style) {
        style_ = style;
    }

    /**
     * Gets the renderingStyle.
     *
     * @return the renderingStyle.
     */
    public int renderingStyle() {
        return style_;
    }

    /**
     * Sets the glassPane.
     *
     * @param glassPane the glassPane.
     */
    public void setGlassPane(Component glassPane) {
        glassPane_ = glassPane;
    }

    /**
     * Gets the glassPane.
     *
     * @return the glassPane.
     */
    public Component glassPane() {
        return glassPane_;
    }

    /**
     * Always throws, so callers must not ask this view for an image.
     */
    public RenderedImage getRenderedImage() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void animateCanvas() {
    }

}
