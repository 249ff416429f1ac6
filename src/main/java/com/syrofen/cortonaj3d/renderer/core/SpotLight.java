/*
 * Holds the parameters of a spot light: direction, location and attenuation as float arrays, plus
 * radius, cut-off angle and beam width, each read back through a final getter. Passing null to an
 * array setter stores the shared default instead of null, so the array getters never return null.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobSpotLight;

public class SpotLight extends Light implements RobSpotLight {
	private float[] m_direction;
	private float[] m_location;
	private float[] m_attenuation;
	private float m_radius = 100f;
	private float m_cutOffAngle = (float)Math.PI / 4f;
	private float m_beamWidth = (float)Math.PI / 2f;

	/**
	 * Shared defaults used by the constructor and by null setters; getters can return these same
	 * arrays, so writing into a returned array changes the default for every instance.
	 */
	private final static float[] m_directionDef = new float[] { 0f, 0f, -1f };
	private final static float[] m_locationDef = new float[] { 0f, 0f, 0f };
	private final static float[] m_attenuationDef = new float[] { 1f, 0f, 0f };

	protected SpotLight() {
		m_direction = m_directionDef;
		m_location = m_locationDef;
		m_attenuation = m_attenuationDef;
	}

	public void setDirection(float[] value) {
		m_direction = value != null ? value : m_directionDef;
	}

	public final float[] direction() {
		return m_direction;
	}

	public void setLocation(float[] location) {
		m_location = location == null ? m_locationDef : location;
	}

	public final float[] location() {
		return m_location;
	}

	public void setAttenuation(float[] attenuation) {
		m_attenuation = attenuation == null ? m_attenuationDef : attenuation;
	}

	public final float[] attenuation() {
		return m_attenuation;
	}

	public void setRadius(float value) {
		m_radius = value;
	}

	public final float radius() {
		return m_radius;
	}

	public void setCutOffAngle(float value) {
		m_cutOffAngle = value;
	}

	public final float cutOffAngle() {
		return m_cutOffAngle;
	}

	public void setBeamWidth(float value) {
		m_beamWidth = value;
	}

	public final float beamWidth() {
		return m_beamWidth;
	}

	public final int type() {
		return 2;
	}
}
