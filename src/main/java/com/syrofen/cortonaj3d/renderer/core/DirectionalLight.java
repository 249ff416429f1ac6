/*
 * A light that only has a direction, with (0, 0, -1) as the default used when null is passed. The
 * location, radius and attenuation accessors throw because this kind of light has none.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobDirectionalLight;

/// DIRECTIONAL LIGHT

public class DirectionalLight extends Light implements RobDirectionalLight {
    /**
     * The static default is already set when the class is initialized, before any instance field,
     * so this forward reference is read correctly.
     */
    private float[] m_direction = m_directionDef;
    private static final float[] m_directionDef = {0.0f, 0.0f, -1.0f};

    protected DirectionalLight() {
    }

    @Override
    public void setDirection(float[] direction) {
        m_direction = (direction != null) ? direction : m_directionDef;
    }

    @Override
    public final float[] direction() {
        return m_direction;
    }

    @Override
    public final int type() {
        // Type code 0 identifies a directional light.
        return 0;
    }

    @Override
    public float[] location() {
        throw new UnsupportedOperationException("DirectionalLight has no location point.");
    }

    @Override
    public float radius() {
        throw new UnsupportedOperationException("DirectionalLight has no radius.");
    }

    @Override
    public float[] attenuation() {
        throw new UnsupportedOperationException("DirectionalLight has no attenuation.");
    }
}
