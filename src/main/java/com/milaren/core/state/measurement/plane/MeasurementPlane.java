package com.milaren.core.state.measurement.plane;

import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.util.geometry.Vector3f;

/**
 * A plane in which measurements are taken, given by its horizontal and vertical directions in
 * world coordinates.
 */
public class MeasurementPlane {

	private final String id;
	private final String name;
	private final Vector3f horizontal;
	private final Vector3f vertical;

	public MeasurementPlane(String id, String name, Vector3f horizontal, Vector3f vertical) {
		this.id = id;
		this.name = name;
		this.horizontal = unit(horizontal);
		this.vertical = unit(vertical);
	}

	private static Vector3f unit(Vector3f v) {
		Vector3f u = new Vector3f(v);
		u.unit();
		return u;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** The unit direction of the orientation in this plane (vertical for VERTICAL, else horizontal). */
	public Vector3f getAxis(OrientationElement orientation) {
		return new Vector3f(orientation == OrientationElement.VERTICAL ? vertical : horizontal);
	}

	@Override
	public String toString() {
		return name;
	}
}
