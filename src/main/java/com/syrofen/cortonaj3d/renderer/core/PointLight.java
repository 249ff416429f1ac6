/*
 * Point light reporting type 1 that stores a location, an attenuation triple and a radius that
 * starts at 100.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobPointLight;

/**
 * A light that shines from a specific point location.
 */
public class PointLight extends Light implements RobPointLight {
    private float[] m_location, m_attenuation;
    private float m_radius = 100;

    /**
     * The defaults are a location at the origin and attenuation {1, 0, 0}. These static arrays are
     * shared by every light that uses them.
     */
    private static final float[] m_locationDef = {0, 0, 0}, m_attenuationDef = {1, 0, 0};

    protected PointLight() {
        super();
        m_location = m_locationDef;
        m_attenuation = m_attenuationDef;
    }

    /**
     * {@inheritDoc}
     */
    public void setLocation(float[] location) {
        // Null restores the default. Any other array is kept by reference, so both setters return
        // the caller's array from the matching getter.
        m_location = location == null ? m_locationDef : location;
    }

    /**
     * {@inheritDoc}
     */
    public final float[] location() {
        return m_location;
    }

    /**
     * {@inheritDoc}
     */
    public void setAttenuation(float[] attenuation) {
        m_attenuation = attenuation == null ? m_attenuationDef : attenuation;
    }

    /**
     * {@inheritDoc}
     */
    public final float[] attenuation() {
        return m_attenuation;
    }

    /**
     * {@inheritDoc}
     */
    public void setRadius(float radius) {
        m_radius = radius;
    }

    /**
     * {@inheritDoc}
     */
    public final float radius() {
        return m_radius;
    }

    public final int type() {
        return 1;
    }
}
