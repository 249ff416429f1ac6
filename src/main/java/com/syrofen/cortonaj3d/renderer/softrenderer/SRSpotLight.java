/*
 * Spot light for the software renderer that records which properties have been set, one bit per
 * property in a mask. Each setter first passes the value to the base light and then ORs its own
 * bit into the mask.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.SpotLight;

final class SRSpotLight extends SpotLight implements SRLight {

    /**
     * Flags for m_changed, one per property, each a distinct power of two so several can be
     * combined in one int.
     */
    private static final int INTENSITY = 1;
    private static final int AMBIENT_INTENSITY = 2;
    private static final int COLOR = 4;
    private static final int STATE = 8;
    private static final int DIRECTION = 0x10;
    private static final int LOCATION = 0x20;
    private static final int ATTENUATION = 0x40;
    private static final int RADIUS = 0x80;
    private static final int CUT_OFF_ANGLE = 0x100;
    private static final int BEAM_WIDTH = 0x200;

    /**
     * Starts at 0x3FF, the OR of all ten flags from 1 to 0x200, so every property counts as
     * changed before any setter runs; the setters here only add bits and never clear them.
     */
    private int m_changed = 0x3FF;


    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        m_changed |= INTENSITY;
    }

    public void setAmbientIntensity(float intensity) {
        super.setAmbientIntensity(intensity);
        m_changed |= AMBIENT_INTENSITY;
    }

    public void setColor(float[] color) {
        super.setColor(color);
        m_changed |= COLOR;
    }

    public void enable(boolean on) {
        super.enable(on);
        m_changed |= STATE;
    }

    public void setDirection(float[] direction) {
        super.setDirection(direction);
        m_changed |= DIRECTION;
    }

    public void setLocation(float[] location) {
        super.setLocation(location);
        m_changed |= LOCATION;
    }

    public void setAttenuation(float[] attenuation) {
        super.setAttenuation(attenuation);
        m_changed |= ATTENUATION;
    }

    public void setRadius(float radius) {
        super.setRadius(radius);
        m_changed |= RADIUS;
    }

    public void setCutOffAngle(float angle) {
        super.setCutOffAngle(angle);
        m_changed |= CUT_OFF_ANGLE;
    }

    public void setBeamWidth(float angle) {
        super.setBeamWidth(angle);
        m_changed |= BEAM_WIDTH;
    }
}
