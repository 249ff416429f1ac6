/*
 * Holds a fog's type, colour and range, and caches the inverse of the range. factor turns a
 * viewing distance into a fog amount, which LightAtom.blend uses to mix colours toward color().
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobFog;

public class Fog implements RobFog {

    // -- internals

    private static final float m_colorDef[] = {1.0f, 1.0f, 1.0f};

    // -- data

    private int m_type = 0;
    private float[] m_color = m_colorDef;
    private float m_range = 0;
    /**
     * Stays at Double.MAX_VALUE for zero or negative ranges, so a reciprocal is never formed from
     * them.
     */
    private double m_rangeI = Double.MAX_VALUE;

    // -- construction

    protected Fog() {
    }

    // -- public methods

    public void setType(int type) {
        m_type = type;
    }

    public final int type() {
        return m_type;
    }

    public void setRange(float range) {
        m_range = range;
        m_rangeI = (range > 0) ? 1.0 / range : Double.MAX_VALUE;
    }

    public final float range() {
        return m_range;
    }

    protected final double rangeI() {
        return m_rangeI;
    }

    public void setColor(float[] color) {
        // A null colour falls back to the shared default of white.
        m_color = (color != null) ? color : m_colorDef;
    }

    public final float[] color() {
        return m_color;
    }

    // -- implementation

    final double factor(double distance) {
        // At or beyond the range, the fog is full.
        if (distance >= range())
            return 1.0;
        double f = range() - distance;
        // type 1 is the exponential fog, anything else is linear
        f = (type() == 1) ? Math.exp(-distance / f) : m_rangeI * f;
        return 1.0 - f;
    }
}
