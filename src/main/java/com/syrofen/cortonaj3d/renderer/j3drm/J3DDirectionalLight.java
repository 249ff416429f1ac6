/*
 * Mirrors a renderer-level directional light in Java 3D by giving each attached group one Java 3D
 * DirectionalLight and one AmbientLight. Setters record changed properties as bits in a mask, and
 * update() pushes only those properties to every attached light before clearing the mask. attach()
 * builds a new pair scoped to the given group, and detach() drops all pairs. The ambient light
 * uses the same base color scaled by the ambient intensity.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.core.DirectionalLight;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Group;
import javax.media.j3d.Light;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * The J3DDirectionalLight class.
 */
final class J3DDirectionalLight extends DirectionalLight implements J3DLight {
    /**
     * Each dirty flag is a distinct bit, so several changes can be ORed into m_changed and tested
     * together.
     */
    private static final int INTENSITY = 0x1;
    private static final int AMBIENT_INTENSITY = 0x2;
    private static final int COLOR = 0x4;
    private static final int STATE = 0x8;
    private static final int DIRECTION = 0x10;

    /**
     * Shared by all attached lights; its radius of Double.MAX_VALUE means the group scope, not
     * distance, limits what each light affects.
     */
    private BoundingSphere m_boundingSphere = new BoundingSphere(new Point3d(0.0, 0.0, 0.0), Double.MAX_VALUE);
    /**
     * Entry i here pairs with entry i in m_ambients, since attach adds to both lists together.
     */
    private ArrayT<javax.media.j3d.DirectionalLight> m_lights = new ArrayT<javax.media.j3d.DirectionalLight>(1);
    private ArrayT<AmbientLight> m_ambients = new ArrayT<AmbientLight>(1);
    /**
     * Starts with every flag set so the first update() writes all properties.
     */
    private int m_changed = INTENSITY | AMBIENT_INTENSITY | COLOR | STATE | DIRECTION;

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
        // COLOR marks both lights dirty because both scale this same base color.
        super.setColor(color);
        m_changed |= COLOR;
    }

    @Override
    public void enable(boolean on) {
        super.enable(on);
        m_changed |= STATE;
    }

    @Override
    public void setDirection(float[] direction) {
        super.setDirection(direction);
        m_changed |= DIRECTION;
    }

    @Override
    public void attach(Group group, Group root, Object userData) {
        javax.media.j3d.DirectionalLight dl = new javax.media.j3d.DirectionalLight();
        dl.setPickable(false);
        dl.setCollidable(false);
        dl.setBoundsAutoCompute(false);
        dl.setBounds(null);
        // Capabilities are set before the node is added to the group so that update() and detach()
        // can later change color, state, scope and direction.
        dl.setCapability(Light.ALLOW_COLOR_WRITE);
        dl.setCapability(Light.ALLOW_STATE_WRITE);
        dl.setCapability(Light.ALLOW_SCOPE_WRITE);
        dl.setCapability(javax.media.j3d.DirectionalLight.ALLOW_DIRECTION_WRITE);
        AmbientLight al = new AmbientLight();
        al.setPickable(false);
        al.setCollidable(false);
        al.setBoundsAutoCompute(false);
        al.setBounds(null);
        al.setCapability(Light.ALLOW_COLOR_WRITE);
        al.setCapability(Light.ALLOW_STATE_WRITE);
        al.setCapability(Light.ALLOW_SCOPE_WRITE);
        dl.setInfluencingBounds(m_boundingSphere);
        al.setInfluencingBounds(m_boundingSphere);

        m_lights.add(dl);
        m_ambients.add(al);
        // The complement applies only properties that are not pending and leaves pending ones for
        // the next update(). With the initial mask holding all five flags, nothing is applied here
        // and the first update() writes everything.
        updateLight(dl, ~m_changed);
        updateAmbient(al, ~m_changed);

        dl.addScope(group);
        al.addScope(group);
        dl.setUserData(userData);
        al.setUserData(userData);
        group.addChild(dl);
        group.addChild(al);
    }

    @Override
    public void detach() {
        int i;
        // Only scopes are removed; the nodes stay children of their groups.
        for (i = 0; i < m_lights.size(); i++) {
            m_lights.getAt(i).removeAllScopes();
        }

        for (i = 0; i < m_ambients.size(); i++) {
            m_ambients.getAt(i).removeAllScopes();
        }

        m_lights.clear();
        m_ambients.clear();
    }

    @Override
    public void update(J3DView view, J3DLayer layer) {
        if (m_changed == 0) {
            return;
        }
        int i;
        for (i = 0; i < m_lights.size(); i++) {
            updateLight(m_lights.getAt(i), m_changed);
        }
        for (i = 0; i < m_ambients.size(); i++) {
            updateAmbient(m_ambients.getAt(i), m_changed);
        }
        // Cleared only after every pair is written, so each change is applied once to all of them.
        m_changed = 0;
    }

    private void updateLight(javax.media.j3d.DirectionalLight dl, int flags) {
        // The color is rebuilt from intensity and color together, so either flag triggers it.
        if ((flags & (INTENSITY | COLOR)) != 0) {
            dl.setColor(actualColor());
        }
        if ((flags & STATE) != 0) {
            dl.setEnable(isEnabled());
        }
        if ((flags & DIRECTION) != 0) {
            float[] direction = direction();
            dl.setDirection(direction[0], direction[1], direction[2]);
        }
    }

    private void updateAmbient(AmbientLight al, int flags) {
        if ((flags & (AMBIENT_INTENSITY | COLOR)) != 0) {
            al.setColor(ambientColor());
        }
        if ((flags & STATE) != 0) {
            al.setEnable(isEnabled());
        }
    }

    /**
     * Scales each channel by the intensity; for example, intensity 0.5 with color (1, 0.8, 0.2)
     * gives (0.5, 0.4, 0.1).
     */
    private Color3f actualColor() {
        float intensity = intensity();
        float[] color = color();
        return new Color3f(intensity * color[0], intensity * color[1], intensity * color[2]);
    }

    /**
     * Same scaling as actualColor, but using the ambient intensity.
     */
    private Color3f ambientColor() {
        float intensity = ambientIntensity();
        float[] color = color();
        return new Color3f(intensity * color[0], intensity * color[1], intensity * color[2]);
    }

}
