package com.milaren.core.state.measurement.plane;

import com.milaren.util.geometry.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The measurement planes of a configuration: the front (x-y), top (x-z) and side (z-y) planes of
 * the world.
 */
public class MeasurementPlanes {

	private final List<MeasurementPlane> planes = new ArrayList<>();

	public MeasurementPlanes() {
		planes.add(new MeasurementPlane("front", "Front", new Vector3f(1, 0, 0), new Vector3f(0, 1, 0)));
		planes.add(new MeasurementPlane("top", "Top", new Vector3f(1, 0, 0), new Vector3f(0, 0, -1)));
		planes.add(new MeasurementPlane("side", "Side", new Vector3f(0, 0, -1), new Vector3f(0, 1, 0)));
	}

	public List<MeasurementPlane> getPlanes() {
		return Collections.unmodifiableList(planes);
	}

	/** @return the plane of that id (ignoring case), or null */
	public MeasurementPlane getPlane(String id) {
		for (MeasurementPlane p : planes) {
			if (p.getId().equalsIgnoreCase(id))
				return p;
		}
		return null;
	}
}
