package com.milaren.core.state.measurement;

import com.milaren.core.proto.ModelData;
import com.milaren.visual.VisualController;

/**
 * Makes the visual form of measurements for the viewer.
 */
public class VisualMeasurementFactory {

	private final VisualController visualController;
	private final ModelData model;
	private final MeasurementCalculator calculator;
	private boolean createSvg;

	public VisualMeasurementFactory(VisualController visualController, ModelData model, MeasurementCalculator calculator) {
		this.visualController = visualController;
		this.model = model;
		this.calculator = calculator;
	}

	/** Whether the measurements are drawn as SVG (the 2D viewer). */
	public void setCreateSvg(boolean createSvg) {
		this.createSvg = createSvg;
	}

	public VisualMeasurement create(Measurement measurement) {
		VisualMeasurement visual = new VisualMeasurement(createSvg);
		visual.setLabelText(String.valueOf(Math.abs(calculator.calculateDist(measurement))));
		return visual;
	}
}
