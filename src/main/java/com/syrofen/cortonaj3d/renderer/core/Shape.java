/*
 * Shape that pairs an appearance with a geometry and an optional site. willReject and willDraw
 * pass the shape to the site so it can react to rejection or drawing.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobShapeSite;

/**
 * The Shape object contains an associated geometry and its appearance.
 */
public class Shape implements RobShape {
    private RobAppearance m_appearance;
    private RobGeometry m_geometry;
    private RobShapeSite m_site;

    /**
     * All fields start null until the setters fill them.
     */
    protected Shape() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAppearance(RobAppearance appearance) {
        m_appearance = appearance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RobAppearance appearance() {
        return m_appearance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setGeometry(RobGeometry geometry) {
        m_geometry = geometry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final RobGeometry geometry() {
        return m_geometry;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSite(RobShapeSite site) {
        m_site = site;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RobShapeSite site() {
        return m_site;
    }

    /**
     * With no site set, both hooks do nothing.
     */
    protected void willReject() {
        if (m_site != null)
            m_site.willReject(this);
    }

    protected void willDraw() {
        if (m_site != null)
            m_site.willDraw(this);
    }
}
