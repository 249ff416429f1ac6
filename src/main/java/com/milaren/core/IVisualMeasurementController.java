package com.milaren.core;

import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointHelper;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.plane.MeasurementPlaneHelper;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;

import java.util.Collection;
import java.util.List;

/**
 * Creates, deletes and shows the measurements of a configuration in a viewer. Measurements belong
 * to groups that are shown and hidden together.
 */
public interface IVisualMeasurementController {

	public MeasurementPointHelper getPointHelper();

	public MeasurementPlaneHelper getPlaneHelper();

	public Measurement create(MeasurementPointSelection from, MeasurementPointSelection to,
			MeasurementPlaneSelection plane);

	public Double calculateDist(Measurement measurement);

	public List<OrientationElement> getOrientations();

	public void delete(Measurement measurement);

	public List<Measurement> getMeasurements();

	public void hideAllGroups();

	public void showAllGroups();

	public void showGroups(Collection<String> groups);

	public void hideGroups(Collection<String> groups);

	public void show(Measurement measurement);

	public void hide(Measurement measurement);

	public void updateVisualization();

	/**
	 * Sets which groups are visible when a configuration is loaded.
	 */
	public void setInitGroupVisibility(Collection<String> groups);

	/**
	 * @return the visibility of the groups, to give back to setState later
	 */
	public Object getState();

	public void setState(Object state);
}
