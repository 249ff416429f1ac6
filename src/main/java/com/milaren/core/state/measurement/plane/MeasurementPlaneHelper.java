package com.milaren.core.state.measurement.plane;

import com.milaren.core.api.Configuration;
import com.milaren.core.state.measurement.MeasurementElement;
import com.milaren.core.state.measurement.PlaneElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the measurement planes of the configuration as elements to choose from, and the plane of
 * a chosen element.
 */
public class MeasurementPlaneHelper {

	private final Configuration configuration;

	public MeasurementPlaneHelper(Configuration configuration) {
		this.configuration = configuration;
	}

	public List<PlaneElement> getPlanes() {
		List<PlaneElement> result = new ArrayList<>();
		for (MeasurementPlane p : configuration.getMeasurementPlanes().getPlanes()) {
			result.add(new PlaneElement(p.getId()));
		}
		return result;
	}

	/** @return the plane of the element, or null */
	public MeasurementPlane getPlane(MeasurementElement plane) {
		if (plane == null)
			return null;
		return configuration.getMeasurementPlanes().getPlane(plane.getId());
	}
}
