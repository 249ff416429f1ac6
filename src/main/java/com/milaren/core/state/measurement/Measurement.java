package com.milaren.core.state.measurement;

import com.milaren.core.state.measurement.plane.MeasurementPlane;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A measurement between two points of the configuration, taken along one orientation of a
 * measurement plane.
 */
public class Measurement {

	private MeasurementPointSelection from;
	private MeasurementPointSelection to;
	private MeasurementPlaneSelection plane;
	private boolean autoOffset = true;
	private boolean removed = false;
	private final Collection<String> groups = new ArrayList<>();

	public Measurement(MeasurementPointSelection from, MeasurementPointSelection to, MeasurementPlaneSelection plane) {
		this.from = from;
		this.to = to;
		this.plane = plane;
	}

	public MeasurementPointSelection getFromSelection() {
		return from;
	}

	public void setFromSelection(MeasurementPointSelection from) {
		this.from = from;
	}

	public MeasurementPointSelection getToSelection() {
		return to;
	}

	public void setToSelection(MeasurementPointSelection to) {
		this.to = to;
	}

	public MeasurementPlaneSelection getPlaneSelection() {
		return plane;
	}

	public void setPlaneSelection(MeasurementPlaneSelection plane) {
		this.plane = plane;
	}

	public MeasurementPlane getPlane() {
		return plane.getPlane();
	}

	public OrientationElement getOrientation() {
		return plane.getOrientation();
	}

	public Double getOffset() {
		return plane.getOffset();
	}

	public boolean isHorizontal() {
		return getOrientation() != OrientationElement.VERTICAL;
	}

	/** True when the measurement line is placed automatically, not at the chosen offset. */
	public boolean isOffsetAutomatic() {
		return autoOffset;
	}

	public void setAutoOffset(boolean autoOffset) {
		this.autoOffset = autoOffset;
	}

	/** The groups the measurement is shown and hidden with. */
	public Collection<String> getGroups() {
		return groups;
	}

	/** The configuration no longer holds the measurement: it is invalidated. */
	public void invalidate() {
		removed = true;
	}

	/** True when both points and the plane are chosen and the configuration has not removed it. */
	public boolean isValid() {
		return !removed && from != null && from.isComplete() && to != null && to.isComplete() && plane != null
				&& plane.getPlane() != null;
	}

	@Override
	public String toString() {
		return "Measurement[" + from + " -> " + to + ", " + plane + "]";
	}
}
