package com.milaren.core.state.measurement;

import com.milaren.util.geometry.CoordSys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The measurement points of a component: their ids and their places in the component's own
 * coordinates.
 */
public class MeasurementPoints {

	private final Map<String, CoordSys> points;

	public MeasurementPoints(Map<String, CoordSys> points) {
		this.points = new LinkedHashMap<>(points);
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}

	public List<String> getIds() {
		return Collections.unmodifiableList(new ArrayList<>(points.keySet()));
	}

	/** @return the place of the point in the component's coordinates, or null */
	public CoordSys getCoordinates(String pointId) {
		return points.get(pointId);
	}
}
