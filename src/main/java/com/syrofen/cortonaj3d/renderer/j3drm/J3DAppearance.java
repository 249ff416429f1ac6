/*
 * Adapts the core appearance to Java 3D through one Material, one ColoringAttributes and one
 * TransparencyAttributes object that every appearance built by the appearance method shares. Each
 * setter stores its value through the superclass and sets a bit in m_changed. Update later copies
 * only the flagged values into the shared objects and clears the mask, so one change reaches every
 * appearance that uses them.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.Appearance;

import java.util.HashMap;
import java.util.Set;

import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.TransparencyAttributes;

/**
 * The J3DAppearance class.
 */
final class J3DAppearance extends Appearance implements J3DGraphObject {
    /**
     * Dirty bits for m_changed, one per property; they are distinct powers of two so they can be
     * combined and tested bitwise.
     */
    private static final int AMBIENT_INTENSITY = 0x1;
    private static final int DIFFUSE_COLOR = 0x2;
    private static final int SPECULAR_COLOR = 0x4;
    private static final int EMISSIVE_COLOR = 0x8;
    private static final int SHININESS = 0x10;
    private static final int TRANSPARENCY = 0x20;

    private ColoringAttributes m_coloringAttributes = new ColoringAttributes();
    private TransparencyAttributes m_transparencyAttributes = new TransparencyAttributes(TransparencyAttributes.NONE,
            0.0f);
    private Material m_material = new Material();
    /**
     * Maps each Java 3D appearance to its geometry, so update can decide again whether that
     * appearance carries the material.
     */
    private HashMap<javax.media.j3d.Appearance, J3DGeometry> m_appearanceMap = new HashMap<javax.media.j3d.Appearance, J3DGeometry>();
    private int m_changed = AMBIENT_INTENSITY | DIFFUSE_COLOR | SPECULAR_COLOR | EMISSIVE_COLOR | SHININESS | TRANSPARENCY;

    /**
     * Write capabilities are granted here, before these objects can become live, because Java 3D
     * refuses capability changes afterwards and update must write colours, transparency value and
     * mode.
     */
    J3DAppearance() {
        m_coloringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        m_transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        m_transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
        m_material.setCapability(Material.ALLOW_COMPONENT_WRITE);
        m_material.setLightingEnable(true);
    }

    /**
     * Resets the material properties to the default values.
     */
    @Override
    public void resetMaterial() {
        super.resetMaterial();
        // Every bit is set again because any property may now differ from what the Java 3D objects
        // hold.
        m_changed = AMBIENT_INTENSITY | DIFFUSE_COLOR | SPECULAR_COLOR | EMISSIVE_COLOR | SHININESS | TRANSPARENCY;
    }

    /**
     * Sets the material properties to the specified value from incoming data.
     *
     * @param intensity the material properties.
     */
    @Override
    public void setAmbientIntensity(float intensity) {
        super.setAmbientIntensity(intensity);
        m_changed |= AMBIENT_INTENSITY;
    }

    /**
     * Sets the material properties to the specified value from incoming data.
     *
     * @param color the material properties.
     */
    @Override
    public void setDiffuseColor(float[] color) {
        super.setDiffuseColor(color);
        m_changed |= DIFFUSE_COLOR;
    }

    /**
     * Sets the material properties to the specified value from incoming data.
     *
     * @param color the material properties.
     */
    @Override
    public void setSpecularColor(float[] color) {
        super.setSpecularColor(color);
        m_changed |= SPECULAR_COLOR;
    }

    /**
     * Sets the material properties to the specified value from incoming data.
     *
     * @param color the material properties.
     */
    @Override
    public void setEmissiveColor(float[] color) {
        super.setEmissiveColor(color);
        m_changed |= EMISSIVE_COLOR;
    }

    /**
     * Sets the material properties to the specified value from incoming data.
     *
     * @param shininess the material properties.
     */
    @Override
    public void setShininess(float shininess) {
        super.setShininess(shininess);
        m_changed |= SHININESS;
    }

    /**
     * Sets the material properties to the specified value from incoming data.
     *
     * @param transparency the material properties.
     */
    @Override
    public void setTransparency(float transparency) {
        super.setTransparency(transparency);
        m_changed |= TRANSPARENCY;
    }

    /**
     * Builds a new Java 3D appearance that references the shared attribute objects rather than
     * copies. The material is attached only when neither this appearance nor the geometry is
     * unlit, and is null otherwise. With back set, the geometry's winding flag is inverted, so a
     * counter-clockwise geometry is passed as clockwise.
     */
    javax.media.j3d.Appearance appearance(J3DView view, J3DLayer layer, J3DGeometry geometry, boolean back) {
        javax.media.j3d.Appearance app = new javax.media.j3d.Appearance();
        app.setCapability(javax.media.j3d.Appearance.ALLOW_MATERIAL_WRITE);
        app.setCapability(javax.media.j3d.Appearance.ALLOW_TEXTURE_WRITE);
        app.setMaterial(!isUnlit() && !geometry.isUnlit() ? m_material : null);
        app.setColoringAttributes(m_coloringAttributes);
        app.setTransparencyAttributes(m_transparencyAttributes);
        app.setPolygonAttributes(view.polygonAttributes(geometry.isSolid(layer), back ? !geometry.isCCW() : geometry.isCCW(),
                !geometry.hasNormals()));
        return app;
    }

    @Override
    public void detach() {
        m_appearanceMap.clear();
    }

    @Override
    public void update(J3DView view, J3DLayer layer) {
        // A diffuse or specular change re-applies the same rule as appearance to each mapped
        // appearance, choosing the shared material or null.
        if ((m_changed & (DIFFUSE_COLOR | SPECULAR_COLOR)) != 0) {
            Set<javax.media.j3d.Appearance> appearanceSet = m_appearanceMap.keySet();
            for (javax.media.j3d.Appearance appearance : appearanceSet) {
                J3DGeometry geometry = m_appearanceMap.get(appearance);
                appearance.setMaterial(!isUnlit() && !geometry.isUnlit() ? m_material : null);
            }
        }
        // Ambient colour is ambient intensity times diffuse colour, so it is recomputed when
        // either changes; for example, intensity 0.2 and diffuse (1, 0.5, 0) give (0.2, 0.1, 0).
        if ((m_changed & (AMBIENT_INTENSITY | DIFFUSE_COLOR)) != 0) {
            float intensity = ambientIntensity();
            float[] color = diffuseColor();
            m_material.setAmbientColor(intensity * color[0], intensity * color[1], intensity * color[2]);
        }
        if ((m_changed & DIFFUSE_COLOR) != 0) {
            float[] color = diffuseColor();
            m_material.setDiffuseColor(color[0], color[1], color[2]);
        }
        if ((m_changed & SPECULAR_COLOR) != 0) {
            float[] color = specularColor();
            m_material.setSpecularColor(color[0], color[1], color[2]);
        }
        if ((m_changed & EMISSIVE_COLOR) != 0) {
            float[] color = emissiveColor();
            m_material.setEmissiveColor(color[0], color[1], color[2]);
            // The emissive colour is also copied into the coloring attributes, which supply the
            // colour when no material is attached.
            m_coloringAttributes.setColor(color[0], color[1], color[2]);
        }
        if ((m_changed & SHININESS) != 0) {
            // Shininess is multiplied by 128 to reach Java 3D's material shininess scale, so 0.2
            // becomes 25.6.
            m_material.setShininess(128.0f * shininess());
        }
        if ((m_changed & TRANSPARENCY) != 0) {
            m_transparencyAttributes.setTransparency(transparency());
            // Any transparency above zero selects the FASTEST mode; exactly zero selects NONE.
            m_transparencyAttributes.setTransparencyMode(transparency() > 0.0f ?
                    TransparencyAttributes.FASTEST : TransparencyAttributes.NONE);
        }
        m_changed = 0;
    }

}
