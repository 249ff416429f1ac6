/*
 * Holds the material and texture settings that shape rendering reads through the RobAppearance
 * interface, and derives a few shading facts from them. The three scalar settings are clamped to
 * 0..1 when set. A null color falls back to a shared static default array. Color arrays are stored
 * by reference and not copied, so callers that change an array they passed in also change this
 * appearance. The derived checks (alpha, opacity, and whether the material is diffuse, specular,
 * emissive or unlit) are recomputed on every call from the current fields.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobTexture;
import com.syrofen.cortonaj3d.renderer.util.Util;

/// APPEARANCE

public class Appearance implements RobAppearance {
    private float m_ambientIntensity = 0.2f;
    private float m_shininess = 0.2f;
    private float m_transparency = 0.0f;

    /**
     * Shared defaults: diffuse and specular are black and emissive is white, so a fresh appearance
     * is unlit (isUnlit() is true) but emissive.
     */
    private static final float[] m_diffuseColorDef = {0.0f, 0.0f, 0.0f};
    private static final float[] m_specularColorDef = {0.0f, 0.0f, 0.0f};
    private static final float[] m_emissiveColorDef = {1.0f, 1.0f, 1.0f};
    private float[] m_diffuseColor = m_diffuseColorDef;
    private float[] m_specularColor = m_specularColorDef;
    private float[] m_emissiveColor = m_emissiveColorDef;

    private Texture m_texture;
    private float[] m_textureTransform;

    protected Appearance() {
    }

    @Override
    public void resetMaterial() {
        m_ambientIntensity = 0.2f;
        m_shininess = 0.2f;
        m_transparency = 0.0f;
        m_diffuseColor = m_diffuseColorDef;
        m_specularColor = m_specularColorDef;
        m_emissiveColor = m_emissiveColorDef;
    }

    @Override
    public void setAmbientIntensity(float intensity) {
        m_ambientIntensity = Util.cut(intensity, 0.0f, 1.0f);
    }

    @Override
    public final float ambientIntensity() {
        return m_ambientIntensity;
    }

    @Override
    public void setDiffuseColor(float[] color) {
        m_diffuseColor = (color != null) ? color : m_diffuseColorDef;
    }

    @Override
    public final float[] diffuseColor() {
        return m_diffuseColor;
    }

    @Override
    public void setSpecularColor(float[] color) {
        m_specularColor = (color != null) ? color : m_specularColorDef;
    }

    @Override
    public final float[] specularColor() {
        return m_specularColor;
    }

    @Override
    public void setEmissiveColor(float[] color) {
        m_emissiveColor = (color != null) ? color : m_emissiveColorDef;
    }

    @Override
    public final float[] emissiveColor() {
        return m_emissiveColor;
    }

    @Override
    public void setShininess(float shininess) {
        m_shininess = Util.cut(shininess, 0.0f, 1.0f);
    }

    @Override
    public final float shininess() {
        return m_shininess;
    }

    @Override
    public void setTransparency(float transparency) {
        m_transparency = Util.cut(transparency, 0.0f, 1.0f);
    }

    @Override
    public final float transparency() {
        return m_transparency;
    }

    @Override
    public void setTexture(RobTexture texture) {
        // The cast requires the core Texture implementation; passing another RobTexture
        // implementation throws ClassCastException.
        m_texture = (Texture) texture;
    }

    @Override
    public final RobTexture texture() {
        return (RobTexture) m_texture;
    }

    @Override
    public void setTextureTransform(float[] transform) {
        m_textureTransform = transform;
    }

    @Override
    public final float[] textureTransform() {
        return m_textureTransform;
    }

    public final float alpha() {
        // Example: a transparency of 0.25 gives an alpha of 0.75.
        return 1.0f - m_transparency;
    }

    public final boolean isOpaque() {
        // Opaque only when transparency is exactly zero and there is either no texture or a
        // texture that reports no alpha channel.
        return m_transparency == 0.0f && !(m_texture != null && m_texture.hasAlpha());
    }

    public final boolean isDiffuse() {
        // Only the first three components are read; any component above zero makes the material
        // diffuse, so the default black color returns false.
        return m_diffuseColor[0] > 0.0f || m_diffuseColor[1] > 0.0f || m_diffuseColor[2] > 0.0f;
    }

    public final boolean isSpecular() {
        return m_specularColor[0] > 0.0f || m_specularColor[1] > 0.0f || m_specularColor[2] > 0.0f;
    }

    public final boolean isEmissive() {
        return m_emissiveColor[0] > 0.0f || m_emissiveColor[1] > 0.0f || m_emissiveColor[2] > 0.0f;
    }

    public final boolean isUnlit() {
        // True when neither diffuse nor specular color contributes, which is the default state;
        // emission is not considered.
        return !isDiffuse() && !isSpecular();
    }
}
