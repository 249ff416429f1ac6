/*
 * Wraps a RobView supplied by the context's render workshop and keeps the container, off-screen
 * size and glass pane so they can be applied again to a new RobView. The constructor calls
 * whenRendererChanged to get the first RobView. Later calls to that method shut the old view down
 * and rebuild a new one from the kept state. setContainer must be called before getWidth or
 * getHeight while off-screen mode is off, because both then read the container's size.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.renderer.api.RobView;

import java.awt.Component;
import java.awt.Container;

public class View {
    private final Context m_context;
    private RobView m_robView;
    private boolean m_needRedraw = false;
    private Container m_container;
    private boolean m_offScreen = false;
    private int m_offScreenWidth = 0;
    private int m_offScreenHeight = 0;

    public final RobView getRobThing() {
        return m_robView;
    }

    public View(Context context) {
        m_context = context;
        whenRendererChanged();
    }

    public final void setContainer(Container container) {
        m_container = container;
        m_robView.initialize(container);
    }

    public final boolean enableOffScreen(int width, int height) {
        // The flag takes the RobView's answer, so a refused request turns off-screen mode off. The
        // stored size is updated only when the request succeeds.
        m_offScreen = m_robView.enableOffScreen(width, height);
        if (m_offScreen) {
            m_offScreenWidth = width;
            m_offScreenHeight = height;
        }
        return m_offScreen;
    }

    /**
     * Disable off-screen
     */
    public final void disableOffScreen() {
        m_offScreen = false;
        m_robView.disableOffScreen();
    }

    /**
     * Checks if off-screen is enabled.
     *
     * @return <code>true</code> if off-screen is enabled.
     */
    public final boolean isOffScreen() {
        return m_offScreen;
    }

    public final Context getContext() {
        return m_context;
    }

    public final int getWidth() {
        return m_offScreen ? m_offScreenWidth : m_container.getWidth();
    }

    public final int getHeight() {
        return m_offScreen ? m_offScreenHeight : m_container.getHeight();
    }

    public final boolean willRedraw() {
        return m_needRedraw;
    }

    protected void setNeedRedraw() {
        m_needRedraw = true;
    }

    /**
     * This only asks the current view to clean up. The RobView object and the kept container, size
     * and glass pane stay as they are.
     */
    public final void reinitialize() {
        m_robView.cleanup();
    }

    public final void setGlassPane(Component glassPane) {
        m_robView.setGlassPane(glassPane);
    }

    /**
     * When the constructor makes the first call, m_robView and m_container are still null and
     * m_offScreen is false, so only newView runs.
     */
    public final void whenRendererChanged() {
        Component glassPane = null;
        if (m_robView != null) {
            // The glass pane is read before shutdown so that it can be handed to the new view.
            glassPane = m_robView.glassPane();
            m_robView.shutdown();
        }
        m_robView = m_context.getRenderWorkshop().newView();
        if (m_container != null) {
            m_robView.initialize(m_container);
        }
        if (m_offScreen) {
            m_robView.enableOffScreen(m_offScreenWidth, m_offScreenHeight);
        }
        if (glassPane != null) {
            m_robView.setGlassPane(glassPane);
        }
        if (m_container != null) {
            // Validating makes the container lay out its children again after the view swap.
            m_container.validate();
        }
    }
}
