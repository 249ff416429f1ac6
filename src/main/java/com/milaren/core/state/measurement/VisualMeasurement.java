package com.milaren.core.state.measurement;

import com.milaren.util.geometry.CoordSys;

/**
 * What the viewer shows of one measurement: the measurement line between the two points, at the
 * offset of its plane selection, with a label giving the length.
 */
public class VisualMeasurement {

	private final boolean svg;
	private boolean shown;
	private Measurement measurement;
	private double dist;
	private CoordSys from;
	private CoordSys to;
	private String labelText = "";

	VisualMeasurement(boolean svg) {
		this.svg = svg;
	}

	public void show(Measurement measurement, double dist, CoordSys from, CoordSys to) {
		show(measurement, dist, from, to, labelText);
	}

	public void show(Measurement measurement, double dist, CoordSys from, CoordSys to, String text) {
		this.measurement = measurement;
		this.dist = dist;
		this.from = from;
		this.to = to;
		this.labelText = text;
		this.shown = from != null && to != null;
	}

	public void hide() {
		shown = false;
	}

	public void setLabelText(String text) {
		this.labelText = text;
	}

	public boolean isShown() {
		return shown;
	}

	public String getLabelText() {
		return labelText;
	}

	@Override
	public String toString() {
		return "VisualMeasurement[" + measurement + ", dist=" + dist + ", from=" + from + ", to=" + to + ", label="
				+ labelText + (svg ? ", svg" : "") + (shown ? ", shown" : "") + "]";
	}
}
