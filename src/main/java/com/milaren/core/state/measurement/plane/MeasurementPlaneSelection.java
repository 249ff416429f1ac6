package com.milaren.core.state.measurement.plane;

import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PlaneElement;

/**
 * The plane chosen for a measurement, the orientation in it and the offset of the measurement
 * line (in meters, across the orientation).
 */
public class MeasurementPlaneSelection {

	private final MeasurementPlane plane;
	private final OrientationElement orientation;
	private final Double offset;

	public MeasurementPlaneSelection() {
		this(null, OrientationElement.HORIZONTAL, 0.0);
	}

	public MeasurementPlaneSelection(MeasurementPlane plane) {
		this(plane, OrientationElement.HORIZONTAL, 0.0);
	}

	public MeasurementPlaneSelection(MeasurementPlane plane, OrientationElement orientation, Double offset) {
		this.plane = plane;
		this.orientation = orientation;
		this.offset = offset;
	}

	public MeasurementPlaneSelection(MeasurementPlaneSelection other) {
		this(other.plane, other.orientation, other.offset);
	}

	public MeasurementPlane getPlane() {
		return plane;
	}

	/** The plane as an element, or null when no plane is chosen. */
	public PlaneElement getPlaneElement() {
		return plane == null ? null : new PlaneElement(plane.getId());
	}

	public OrientationElement getOrientation() {
		return orientation;
	}

	public Double getOffset() {
		return offset;
	}

	@Override
	public String toString() {
		return plane + "/" + orientation + "/" + offset;
	}
}
