/*
 * Holds material and texture settings in plain fields, so each setter's value comes straight back
 * from its matching getter and nothing is rendered. Values are kept exactly as passed. Array
 * arguments are stored by reference, so a caller that later changes its array also changes what
 * diffuseColor, specularColor, emissiveColor or textureTransform return.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobTexture;

class DummyAppearance implements RobAppearance {

	/**
	 * Leaves every stored field untouched, so values set before the call still come back from the
	 * getters afterwards.
	 */
	@Override
	public void resetMaterial() {

	}

	@Override
	public void setAmbientIntensity(float value) {
		intensity_ = value;
	}

	@Override
	public float ambientIntensity() {
		return intensity_;
	}

	@Override
	public void setDiffuseColor(float[] value) {
		diffuseColor_ = value;
	}

	@Override
	public float[] diffuseColor() {
		return diffuseColor_;
	}

	@Override
	public void setSpecularColor(float[] value) {
		specularColor_ = value;
	}

	@Override
	public float[] specularColor() {
		return specularColor_;
	}

	@Override
	public void setEmissiveColor(float[] value) {
		emissiveColor_ = value;
	}

	@Override
	public float[] emissiveColor() {
		return emissiveColor_;
	}

	@Override
	public void setShininess(float value) {
		shininess_ = value;
	}

	@Override
	public float shininess() {
		return shininess_;
	}

	@Override
	public void setTransparency(float value) {
		transparency_ = value;
	}

	@Override
	public float transparency() {
		return transparency_;
	}

	@Override
	public void setTexture(RobTexture value) {
		texture_ = value;
	}

	@Override
	public RobTexture texture() {
		return texture_;
	}

	@Override
	public void setTextureTransform(float[] value) {
		textureTransform_ = value;
	}

	@Override
	public float[] textureTransform() {
		return textureTransform_;
	}

	/**
	 * Float fields start at 0 and the array and texture fields start as null until their setters
	 * run.
	 */
	private float intensity_;
	private float[] diffuseColor_;
	private float[] specularColor_;
	private float[] emissiveColor_;
	private float shininess_;
	private float transparency_;
	private RobTexture texture_;
	private float[] textureTransform_;
}
