package com.milaren.core.state.measurement;

import com.milaren.core.ComponentInfo;
import com.milaren.core.proto.GenericComponentData;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Vector3f;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The measurement points of a component: their ids and their places in the component's own
 * coordinates. The model gives them per component type, as the table "measurementpoints" of the
 * type's extra data: point id to "x y z".
 */
public class MeasurementPoints {

	/** The name of the table of the points in the extra data of a component type. */
	public static final String TABLE = "measurementpoints";

	/** The measurement points the model gives the type of the component (maybe none). */
	public static MeasurementPoints of(ComponentInfo component) {
		Map<String, CoordSys> points = new LinkedHashMap<>();
		GenericComponentData type = component.getTypeData();
		if (type != null && type.hasExtraData() && type.getExtraData().existTable(TABLE)) {
			for (Map.Entry<String, String> e : type.getExtraData().getTableAsMap(TABLE).entrySet()) {
				String[] xyz = e.getValue().trim().split("\\s+");
				points.put(e.getKey(), new CoordSys(new Vector3f(Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]),
						Float.parseFloat(xyz[2])), null));
			}
		}
		return new MeasurementPoints(points);
	}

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
