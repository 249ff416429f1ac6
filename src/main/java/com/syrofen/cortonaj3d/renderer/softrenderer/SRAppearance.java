/*
 * Extends the core Appearance so that each material change sets a bit in m_changed. Each of the
 * six material setters calls the base setter and then sets its own bit. The constructor and
 * resetMaterial mark all six properties as changed. The texture setter ignores its argument and
 * always passes null to the base class.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.api.RobTexture;
import com.syrofen.cortonaj3d.renderer.core.Appearance;

final class SRAppearance extends Appearance {

	private static final int AMBIENT_INTENSITY = 1;
	private static final int DIFFUSE_COLOR = 2;
	private static final int SPECULAR_COLOR = 4;
	private static final int EMISSIVE_COLOR = 8;
	private static final int SHININESS = 16;
	private static final int TRANSPARENCY = 32;

	private int m_changed;

	public SRAppearance() {
		// A new appearance starts with all six bits set, so every property counts as changed
		// before its first use.
		m_changed = AMBIENT_INTENSITY | DIFFUSE_COLOR | SPECULAR_COLOR | EMISSIVE_COLOR | SHININESS | TRANSPARENCY;
	}

	@Override
	public void resetMaterial() {
		super.resetMaterial();
		m_changed = AMBIENT_INTENSITY | DIFFUSE_COLOR | SPECULAR_COLOR | EMISSIVE_COLOR | SHININESS | TRANSPARENCY;
	}

	@Override
	public void setAmbientIntensity(float ambientIntensity) {
		super.setAmbientIntensity(ambientIntensity);
		m_changed |= AMBIENT_INTENSITY;
	}

	@Override
	public void setDiffuseColor(float[] diffuseColor) {
		super.setDiffuseColor(diffuseColor);
		m_changed |= DIFFUSE_COLOR;
	}

	@Override
	public void setSpecularColor(float[] specularColor) {
		super.setSpecularColor(specularColor);
		m_changed |= SPECULAR_COLOR;
	}

	@Override
	public void setEmissiveColor(float[] emissiveColor) {
		super.setEmissiveColor(emissiveColor);
		m_changed |= EMISSIVE_COLOR;
	}

	@Override
	public void setShininess(float shininess) {
		super.setShininess(shininess);
		m_changed |= SHININESS;
	}

	@Override
	public void setTransparency(float transparency) {
		super.setTransparency(transparency);
		m_changed |= TRANSPARENCY;
	}

	@Override
	public void setTexture(RobTexture texture) {
		// The given texture is ignored and null is stored instead.
		super.setTexture(null);
	}
}
