/*
 * Holds how a component's bounding geometry is drawn, fixed at construction: a normal and a flash
 * colour, each with its own transparency, a bounding volume tree level for each, and two switches
 * for flashing on collision and for always showing it. The getters only hand back what the
 * constructor was given.
 */
package com.milaren.core.proto;

import com.milaren.util.geometry.Vector3f;

/**
 * How the bounding geometry of a component is shown: colours (r,g,b from 0 to 1) and
 * transparencies, the levels of the bounding volume tree, and when it is shown.
 */
public class VisualGeometryData {

	/**
	 * The class comment gives colour parts a range of 0 to 1, but nothing here checks the values
	 * passed in.
	 */
	private final Vector3f normalColor;
	private final float normalColorTransparency;
	private final Vector3f flashColor;
	private final float flashColorTransparency;
	/**
	 * Levels are kept as the strings passed in, with no parsing or range check in this class.
	 */
	private final String bvhLevel;
	private final String flashBVHLevel;
	private final boolean flashOnCollision;
	private final boolean showAlways;

	public VisualGeometryData(Vector3f normalColor, float normalColorTransparency, Vector3f flashColor,
			float flashColorTransparency, String bvhLevel, String flashBVHLevel, boolean flashOnCollision,
			boolean showAlways) {
		this.normalColor = normalColor;
		this.normalColorTransparency = normalColorTransparency;
		this.flashColor = flashColor;
		this.flashColorTransparency = flashColorTransparency;
		this.bvhLevel = bvhLevel;
		this.flashBVHLevel = flashBVHLevel;
		this.flashOnCollision = flashOnCollision;
		this.showAlways = showAlways;
	}

	public Vector3f getNormalColor() {
		return normalColor;
	}

	public float getNormalColorTransparency() {
		return normalColorTransparency;
	}

	public Vector3f getFlashColor() {
		return flashColor;
	}

	public float getFlashColorTransparency() {
		return flashColorTransparency;
	}

	public String getBVHLevel() {
		return bvhLevel;
	}

	public String getFlashBVHLevel() {
		return flashBVHLevel;
	}

	public boolean flashOnCollision() {
		return flashOnCollision;
	}

	public boolean showAlways() {
		return showAlways;
	}
}
