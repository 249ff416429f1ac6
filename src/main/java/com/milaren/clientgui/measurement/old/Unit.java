/*
 * Converts lengths between meters and a chosen unit using one factor per unit: fromMeter
 * multiplies and toMeter divides, so MILLIMETER turns 2.0 meters into 2000.0.
 */
package com.milaren.clientgui.measurement.old;

@Deprecated
public enum Unit {

	METER(1.0),
	MILLIMETER(1000.0),
	INCH(39.37007874015748);

	private final double factor;

	private Unit(double factor) {
		this.factor = factor;
	}

	public Double fromMeter(String valueText) {
		Double value = Double.valueOf(valueText);
		return fromMeter(value);
	}

	public Double fromMeter(Double value) {
		return value * factor;
	}

	public Double toMeter(String valueText) {
		Double value = Double.valueOf(valueText);
		return toMeter(value);
	}

	public Double toMeter(Double value) {
		return value / factor;
	}
}
