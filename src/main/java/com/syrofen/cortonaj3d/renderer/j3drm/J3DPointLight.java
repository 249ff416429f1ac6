/*
 * Mirrors a scene point light onto Java 3D nodes. Each attach() creates a positional PointLight
 * and an AmbientLight, both scoped to the given root and added under the given group. Property
 * setters record dirty bits in m_changed, and update() pushes only those properties to every
 * attached node pair before clearing the bits. Both nodes share one influencing sphere, built from
 * the location and radius. The point light's color is the color scaled by intensity, and the
 * ambient light's color is the color scaled by ambient intensity.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.core.PointLight;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

final class J3DPointLight extends PointLight implements J3DLight {
    private static final int INTENSITY = 1;
    private static final int AMBIENT_INTENSITY = 2;
    private static final int COLOR = 4;
    private static final int STATE = 8;
    private static final int LOCATION = 16;
    private static final int ATTENUATION = 32;
    private static final int RADIUS = 64;

    private ArrayT<javax.media.j3d.PointLight> m_lights = new ArrayT<javax.media.j3d.PointLight>(1);
    private ArrayT<AmbientLight> m_ambients = new ArrayT<AmbientLight>(1);
    /**
     * Starts with every property dirty, so the first update() after an attach() configures
     * everything.
     */
    private int m_changed = INTENSITY | AMBIENT_INTENSITY | COLOR | STATE | LOCATION | ATTENUATION | RADIUS;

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
    public void enable(boolean on) {
        super.enable(on);
        m_changed |= STATE;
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

    /**
     * The capabilities allow color, state, scope, bounds, attenuation and position to be changed
     * by update() and detach() after the nodes are live.
     */
    @Override
    public void attach(Group group, Group root, Object userData) {
        javax.media.j3d.PointLight pl = new javax.media.j3d.PointLight();
        pl.setPickable(false);
        pl.setCollidable(false);
        pl.setBoundsAutoCompute(false);
        pl.setBounds(null);
        pl.setCapability(Light.ALLOW_COLOR_WRITE);
        pl.setCapability(Light.ALLOW_STATE_WRITE);
        pl.setCapability(Light.ALLOW_SCOPE_WRITE);
        pl.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
        pl.setCapability(javax.media.j3d.PointLight.ALLOW_ATTENUATION_WRITE);
        pl.setCapability(javax.media.j3d.PointLight.ALLOW_POSITION_WRITE);
        AmbientLight al = new AmbientLight();
        al.setPickable(false);
        al.setCollidable(false);
        al.setBoundsAutoCompute(false);
        al.setBounds(null);
        al.setCapability(Light.ALLOW_COLOR_WRITE);
        al.setCapability(Light.ALLOW_STATE_WRITE);
        al.setCapability(Light.ALLOW_SCOPE_WRITE);
        al.setCapability(Light.ALLOW_INFLUENCING_BOUNDS_WRITE);
        m_lights.add(pl);
        m_ambients.add(al);
        // Properties still pending are applied by the next update()
        updateLight(pl, ~m_changed);
        updateAmbient(al, ~m_changed);
        pl.addScope(root);
        al.addScope(root);
        pl.setUserData(userData);
        al.setUserData(userData);
        group.addChild(pl);
        group.addChild(al);
    }

    @Override
    public void detach() {
        // Scopes are removed from every attached node, and the lists are emptied so that later
        // updates no longer touch those nodes.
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
        // The bits are cleared only after every attached pair has been updated, so that all
        // attachments get the same changes.
        if (m_changed == 0) {
            return;
        }
        for (int i = 0; i < m_lights.size(); i++) {
            updateLight(m_lights.getAt(i), m_changed);
        }
        for (int i = 0; i < m_ambients.size(); i++) {
            updateAmbient(m_ambients.getAt(i), m_changed);
        }
        m_changed = 0;
    }

    private void updateLight(javax.media.j3d.PointLight pl, int flags) {
        if ((flags & (INTENSITY | COLOR)) != 0) {
            pl.setColor(actualColor());
        }
        if ((flags & STATE) != 0) {
            pl.setEnable(isEnabled());
        }
        // The influencing sphere depends on both location and radius, so a change to either
        // rebuilds it.
        if ((flags & (RADIUS | LOCATION)) != 0) {
            pl.setInfluencingBounds(boundingSphere());
        }
        if ((flags & LOCATION) != 0) {
            float[] location = location();
            pl.setPosition(location[0], location[1], location[2]);
        }
        if ((flags & ATTENUATION) != 0) {
            float[] attenuation = attenuation();
            pl.setAttenuation(attenuation[0], attenuation[1], attenuation[2]);
        }
    }

    private void updateAmbient(AmbientLight al, int flags) {
        if ((flags & (AMBIENT_INTENSITY | COLOR)) != 0) {
            al.setColor(ambientColor());
        }
        if ((flags & STATE) != 0) {
            al.setEnable(isEnabled());
        }
        if ((flags & (RADIUS | LOCATION)) != 0) {
            al.setInfluencingBounds(boundingSphere());
        }
    }

    /**
     * Color scaled by intensity: an intensity of 0.5 with color (1, 0.8, 0) gives (0.5, 0.4, 0).
     */
    private Color3f actualColor() {
        float intensity = this.intensity();
        float[] color = this.color();
        return new Color3f(intensity * color[0], intensity * color[1], intensity * color[2]);
    }

    private Color3f ambientColor() {
        float intensity = this.ambientIntensity();
        float[] color = this.color();
        return new Color3f(intensity * color[0], intensity * color[1], intensity * color[2]);
    }

    private BoundingSphere boundingSphere() {
        float[] location = location();
        return new BoundingSphere(new Point3d(location[0], location[1], location[2]), this.radius());
    }
}
