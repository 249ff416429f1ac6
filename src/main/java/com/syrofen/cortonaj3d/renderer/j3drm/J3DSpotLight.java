/*
 * Mirrors a spot light into Java3D as a pair of nodes per attach: a SpotLight for the directed
 * part and an AmbientLight for the ambient part, both scoped to the given root group. Each setter
 * ORs one bit into m_changed. update() pushes only the properties whose bits are set to every
 * attached pair, then clears the mask. Colors are scaled by the intensities, and the influencing
 * bounds are a sphere of the given radius around the location. The Java3D concentration is derived
 * from the cut-off angle and the beam width.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.core.SpotLight;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/** Java3D implementation of SpotLight.
 *
 */
final class J3DSpotLight extends SpotLight implements J3DLight {
    /**
     * Dirty bits, one per property. Several bits can feed one Java3D value; for example, COLOR or
     * INTENSITY both recompute the spot color.
     */
    private static final int INTENSITY = 0x01;
    private static final int AMBIENT_INTENSITY = 0x02;
    private static final int COLOR = 0x04;
    private static final int STATE = 0x08;
    private static final int DIRECTION = 0x10;
    private static final int LOCATION = 0x20;
    private static final int ATTENUATION = 0x40;
    private static final int RADIUS = 0x80;
    private static final int CUT_OFF_ANGLE = 0x100;
    private static final int BEAM_WIDTH = 0x200;

    /**
     * Parallel lists: entry i of each came from the same attach() call.
     */
    private ArrayT<javax.media.j3d.SpotLight> m_lights = new ArrayT<javax.media.j3d.SpotLight>(1);
    private ArrayT<AmbientLight> m_ambients = new ArrayT<AmbientLight>(1);
    /**
     * Ten flags, 0x01 through 0x200, all set so the first update() after construction writes every
     * property.
     */
    private int m_changed = 0x3FF;  // all changed

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        m_changed |= INTENSITY;
    }

    @Override
    public void setAmbientIntensity(float intensity) {
        super.setAmbientIntensity(intensity);
        m_changed |= AMBIENT_INTENSITY;
    }

    @Override
    public void setColor(float[] color) {
        super.setColor(color);
        m_changed |= COLOR;
    }

    @Override
    public void enable(boolean enable) {
        super.enable(enable);
        m_changed |= STATE;
    }

    @Override
    public void setDirection(float[] direction) {
        super.setDirection(direction);
        m_changed |= DIRECTION;
    }

    @Override
    public void setLocation(float[] location) {
        super.setLocation(location);
        m_changed |= LOCATION;
    }

    @Override
    public void setAttenuation(float[] attenuation) {
        super.setAttenuation(attenuation);
        m_changed |= ATTENUATION;
    }

    @Override
    public void setRadius(float radius) {
        super.setRadius(radius);
        m_changed |= RADIUS;
    }

    @Override
    public void setCutOffAngle(float angle) {
        super.setCutOffAngle(angle);
        m_changed |= CUT_OFF_ANGLE;
    }

    @Override
    public void setBeamWidth(float angle) {
        super.setBeamWidth(angle);
        m_changed |= BEAM_WIDTH;
    }

    @Override
    public void attach(Group lightGroup, Group rootGroup, Object userData) {
        //light
        javax.media.j3d.SpotLight light = new javax.media.j3d.SpotLight();
        light.setPickable(false);
        light.setCollidable(false);
        light.setBoundsAutoCompute(false);
        light.setBounds(null);
        // These capabilities let updateLight() write color, enable state, bounds, direction,
        // position, attenuation, spread and concentration after the node is live.
        light.setCapability(Light.ALLOW_COLOR_WRITE);
        light.setCapability(Light.ALLOW_STATE_WRITE);
        light.setCapability(Light.ALLOW_SCOPE_WRITE);
        light.setCapability(javax.media.j3d.SpotLight.ALLOW_DIRECTION_WRITE);
        light.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
        light.setCapability(javax.media.j3d.PointLight.ALLOW_ATTENUATION_WRITE);
        light.setCapability(javax.media.j3d.PointLight.ALLOW_POSITION_WRITE);
        light.setCapability(javax.media.j3d.SpotLight.ALLOW_CONCENTRATION_WRITE);
        light.setCapability(javax.media.j3d.SpotLight.ALLOW_SPREAD_ANGLE_WRITE);

        //ambient
        AmbientLight ambient = new AmbientLight();
        ambient.setPickable(false);
        ambient.setCollidable(false);
        ambient.setBoundsAutoCompute(false);
        ambient.setBounds(null);
        ambient.setCapability(Light.ALLOW_COLOR_WRITE);
        ambient.setCapability(Light.ALLOW_STATE_WRITE);
        ambient.setCapability(Light.ALLOW_SCOPE_WRITE);
        ambient.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);

        m_lights.add(light);
        m_ambients.add(ambient);
        // Writes only the properties whose bits are clear, meaning those with no pending change;
        // pending ones go out with the next update(). Example: before any update m_changed is
        // 0x3FF, and ~0x3FF has none of the ten bits set, so nothing is written here. After an
        // update has cleared the mask, ~0 sets all bits and the new pair is filled at once.
        updateLight(light, ~m_changed);
        updateAmbient(ambient, ~m_changed);

        // Scoping to rootGroup limits both lights to that subtree.
        light.addScope(rootGroup);
        ambient.addScope(rootGroup);
        light.setUserData(userData);
        ambient.setUserData(userData);
        lightGroup.addChild(light);
        lightGroup.addChild(ambient);
    }

    @Override
    public void detach() {
        // Clears each node's scope list before the lists are dropped; the dirty mask is kept.
        for (int i = 0; i < m_lights.size(); i++) {
            m_lights.getAt(i).removeAllScopes();
        }
        for (int i = 0; i < m_ambients.size(); i++) {
            m_ambients.getAt(i).removeAllScopes();
        }
        m_lights.clear();
        m_ambients.clear();
    }

    @Override
    public void update(J3DView view, J3DLayer layer) {
        // With no pending bits, both loops are skipped.
        if (m_changed == 0) {
            return;
        }
        for (int i = 0; i < m_lights.size(); i++) {
            javax.media.j3d.SpotLight light = m_lights.getAt(i);
            updateLight(light, m_changed);
        }
        for (int i = 0; i < m_ambients.size(); i++) {
            AmbientLight ambient = m_ambients.getAt(i);
            updateAmbient(ambient, m_changed);
        }
        // The mask is cleared only after every node got the same bits, so all attached pairs stay
        // in step.
        m_changed = 0;
    }

    private void updateLight(javax.media.j3d.SpotLight light, int changed) {
        // The color depends on both the color and the intensity, so either bit recomputes it.
        if ((changed & (COLOR | INTENSITY)) != 0) {
            light.setColor(actualColor());
        }

        if ((changed & STATE) != 0) {
            light.setEnable(isEnabled());
        }

        // The influencing sphere is centered on the location, so moving the light also moves its
        // bounds.
        if ((changed & (LOCATION | RADIUS)) != 0) {
            light.setInfluencingBounds(boundingSphere());
        }

        if ((changed & DIRECTION) != 0) {
            float[] dir = direction();
            light.setDirection(dir[0], dir[1], dir[2]);
        }

        if ((changed & LOCATION) != 0) {
            float[] loc = location();
            light.setPosition(loc[0], loc[1], loc[2]);
        }

        if ((changed & ATTENUATION) != 0) {
            float[] attenuation = attenuation();
            light.setAttenuation(attenuation[0], attenuation[1], attenuation[2]);
        }

        // The spread angle is the cut-off angle as given.
        if ((changed & CUT_OFF_ANGLE) != 0) {
            light.setSpreadAngle(cutOffAngle());
        }

        // Concentration uses both angles, so a change to either one recomputes it.
        if ((changed & (BEAM_WIDTH | CUT_OFF_ANGLE)) != 0) {
            light.setConcentration(concentration());
        }
    }

    /**
     * The ambient node shares the enable state and the bounds, but takes its color from the
     * ambient intensity; direction, position, attenuation and angles are not written to it.
     */
    private void updateAmbient(AmbientLight ambient, int changed) {
        if ((changed & (COLOR | AMBIENT_INTENSITY)) != 0) {
            ambient.setColor(ambientColor());
        }

        if ((changed & STATE) != 0) {
            ambient.setEnable(isEnabled());
        }

        if ((changed & (LOCATION | RADIUS)) != 0) {
            ambient.setInfluencingBounds(boundingSphere());
        }
    }

    /**
     * Scales each color channel by the intensity; for example, intensity 0.5 with color (1, 0.8,
     * 0) gives (0.5, 0.4, 0).
     */
    private Color3f actualColor() {
        float I = intensity();
        float[] color = color();
        return new Color3f(I * color[0], I * color[1], I * color[2]);
    }

    private Color3f ambientColor() {
        float K = ambientIntensity();
        float[] color = color();
        return new Color3f(K * color[0], K * color[1], K * color[2]);
    }

    private BoundingSphere boundingSphere() {
        float[] location = location();
        return new BoundingSphere(new Point3d(location[0], location[1], location[2]), radius());
    }

    /**
     * Takes the angle halfway between the cut-off and the beam width capped at the cut-off, then
     * solves cos(angle)^concentration = 0.5, so the light falls to half strength at that angle.
     * Example: cut-off 0.8 and beam width 0.4 give 0.6, cos is about 0.825, and the concentration
     * is ln 0.5 / ln 0.825, about 3.6. A beam width above 0.8 gives an angle of 0.8 and about
     * 1.92.
     */
    private float concentration() {
        double cos_angle = Math.cos((cutOffAngle() + Math.min(cutOffAngle(), beamWidth())) / 2.0f);
        //cos(fall_off) = (0.5)^(1/concentration) => ln(0.5) = concentration * ln(cos(fall_off))
        return (float)(Math.log(0.5) / Math.log(cos_angle));
    }
}
