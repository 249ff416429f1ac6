package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobLight;
import com.syrofen.cortonaj3d.renderer.util.Util;

/**
 * Base framework for light nodes.
 */
public abstract class Light implements RobLight
{
    static public final int DIRECTIONAL = 0;
    static public final int POINT = 1;
    static public final int SPOT = 2;

    // light intensity (0,1)
    private float m_intensity = 1;

    // ambient light intensity (0,1)
    private float m_ambientIntensity = 0;

    // light color (r, g, b)
    private float[] m_color;

    // On/off flag
    private boolean m_enabled = true;

    // default color
    static private final float[] m_colorDef = {1, 1, 1};

    /**
     * Constructor.
     */
    Light()
    {
        // The default array is shared by all lights, so writing into color() would change it for
        // every light using the default.
        m_color = m_colorDef;
    }

    public void setIntensity(final float intensity)
    {
        // Intensities are clamped to the range 0 to 1.
        m_intensity = Util.cut(intensity, 0.0f, 1.0f);
    }

    final public float intensity()
    {
        return m_intensity;
    }

    public void setAmbientIntensity(final float intensity)
    {
        m_ambientIntensity = Util.cut(intensity, 0.0f, 1.0f);
    }

    public final float ambientIntensity()
    {
        return m_ambientIntensity;
    }

    public void setColor(final float[] color)
    {
        // A null color falls back to the shared white default, so color() never returns null.
        m_color = color != null ? color : m_colorDef;
    }

    public final float[] color()
    {
        return m_color;
    }

    public void enable(final boolean on)
    {
        m_enabled = on;
    }

    public final boolean isEnabled()
    {
        return m_enabled;
    }

    abstract public float[] location();

    abstract public float radius();

    abstract public float[] attenuation();

    /**
     * Query light type.
     *
     * @return light type - DIRECTIONAL, POINT or SPOT
     */
    public abstract int type();

    /**
     * Check if the light is directional.
     *
     * @return true if the light is directional.
     */
    public final boolean isDirectional()
    {
        return type() == DIRECTIONAL;
    }

    /**
     * Check if the light is positional.
     *
     * @return true if the light is positional.
     */
    public final boolean isPoint()
    {
        return type() == POINT;
    }

    /**
     * Check if the light is a spot light.
     *
     * @return true if the light is a spot light.
     */
    public final boolean isSpot()
    {
        return type() == SPOT;
    }

    /**
     * Check if the light scope is in current group.
     *
     * @return true if the light scope is in current group.
     */
    public final boolean isGroupScope()
    {
        // Only directional lights are limited to their group; point and spot lights affect the
        // whole layer.
        return type() == DIRECTIONAL;
    }

    public Object getRendererObject()
    {
        return null;
    }
}
