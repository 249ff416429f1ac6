package com.milaren.clientgui.measurement.old;

import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.VisualMeasurement;
import com.milaren.util.geometry.CoordSys;

/**
 * A class that holds a measurement and its VisualMeasurement. To make updating a
 * measurement super easy, MeasurementEntry is responsible for hiding and
 * revealing the measurements from the 3d Scene.
 */
@Deprecated
public class MeasurementEntry {

	/**
	 * Keeps a measurement with its visual and signed distance so the entry can hide or reveal
	 * itself in the 3D scene.
	 */
	private final Measurement measurement;
	private final VisualMeasurement visualMeasurement;
	private final Double dist;

	public MeasurementEntry(Measurement measurement,
			VisualMeasurement visualMeasurement, Double dist) {
		this.measurement = measurement;
		this.visualMeasurement = visualMeasurement;
		this.dist = dist;
	}

	public Measurement getMeasurement() {
		return measurement;
	}

	/**
	 * Length is the absolute value of dist, e.g. -0.25 gives 0.25; a null dist throws
	 * NullPointerException.
	 */
	public Double getLength() {
		return Math.abs(dist);
	}

	public Double getDist() {
		return dist;
	}

	public void hide() {
		visualMeasurement.hide();
	}

	/**
	 * The signed dist is passed on, so the visual can tell which way the distance points.
	 */
	public void show(CoordSys from, CoordSys to) {
		visualMeasurement.show(measurement, dist, from, to);
	}

}
