package com.milaren.motion.datatypes;

import com.milaren.util.geometry.CoordSys;

/**
 * A sphere that reacts when a moved component comes within its radius.
 */
public class MotionSensor {

	private final String id;
	private final CoordSys coordinates;
	public final float radius;

	public MotionSensor(String id, CoordSys coordinates, float radius) {
		this.id = id;
		this.coordinates = coordinates;
		this.radius = radius;
	}

	public String getId() {
		return id;
	}

	/** The place of the sensor's center. */
	public CoordSys getCoordinates() {
		return coordinates;
	}
}
