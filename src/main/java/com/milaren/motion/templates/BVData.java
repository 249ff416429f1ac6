package com.milaren.motion.templates;

import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Vector3f;

/**
 * One bounding volume of a component: a box of the given size, placed by its coordinates.
 */
public class BVData {

	private final CoordSys coordinates;
	private final Vector3f size;

	public BVData(CoordSys coordinates, Vector3f size) {
		this.coordinates = coordinates;
		this.size = size;
	}

	public CoordSys getCoordinates() {
		return coordinates;
	}

	/** The edge lengths of the box. */
	public Vector3f getSize() {
		return size;
	}
}
