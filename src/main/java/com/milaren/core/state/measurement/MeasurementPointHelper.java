package com.milaren.core.state.measurement;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.util.geometry.CoordSys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the measurement points of the components and keeps which of them are shown and how they
 * are marked (chosen as from-point, as to-point, or being edited).
 */
public class MeasurementPointHelper {

	/** How a point is shown. */
	public enum PointState {
		SHOWN, FROM, TO, ACTIVE_FROM, ACTIVE_TO
	}

	private final Configuration configuration;
	private final MeasurementCalculator calculator;
	private final Map<MeasurementPointSelection, PointState> shown = new HashMap<>();

	public MeasurementPointHelper(Configuration configuration) {
		this.configuration = configuration;
		this.calculator = new MeasurementCalculator(configuration);
	}

	/** @return the world place of the point, or null */
	public CoordSys getCoord(MeasurementPointSelection selection) {
		return calculator.getCoord(selection);
	}

	public CoordSys getCoord(MeasurementElement component, MeasurementElement path, MeasurementElement point) {
		return getCoord(selection(component, path, point));
	}

	/** The points of the part on the path of the component. */
	public List<MeasurementElement> getPoints(MeasurementElement component, MeasurementElement path) {
		Component part = calculator.getPart(selection(component, path, null));
		if (part == null) {
			return Collections.emptyList();
		}
		List<MeasurementElement> result = new ArrayList<>();
		for (String id : MeasurementPoints.of((ComponentState) part).getIds()) {
			result.add(new PointElement(id));
		}
		return result;
	}

	private static MeasurementPointSelection selection(MeasurementElement component, MeasurementElement path,
			MeasurementElement point) {
		return new MeasurementPointSelection(component == null ? null : new ComponentElement(component.getId()),
				path == null ? null : new PathElement(path.getId()), point == null ? null : new PointElement(point.getId()));
	}

	/** @return how the point is shown, or null when it is hidden */
	public PointState getState(MeasurementPointSelection selection) {
		return shown.get(selection);
	}

	public void show(MeasurementPointSelection selection) {
		shown.putIfAbsent(selection, PointState.SHOWN);
	}

	public void show(MeasurementElement component, MeasurementElement path, MeasurementElement point) {
		show(selection(component, path, point));
	}

	/** Shows all points of the part on the path. */
	public void show(MeasurementElement component, MeasurementElement path) {
		for (MeasurementElement point : getPoints(component, path)) {
			show(component, path, point);
		}
	}

	/** Shows all points of the component itself. */
	public void showAll(ComponentElement component) {
		show(component, new PathElement(PathElement.ME));
	}

	public void hide(MeasurementPointSelection selection) {
		shown.remove(selection);
	}

	public void hide(MeasurementElement component, MeasurementElement path, MeasurementElement point) {
		hide(selection(component, path, point));
	}

	public void hide(MeasurementElement component, MeasurementElement path) {
		for (MeasurementElement point : getPoints(component, path)) {
			hide(component, path, point);
		}
	}

	/** Hides all shown points of the component, whatever their path. */
	public void hideAll(ComponentElement component) {
		shown.keySet().removeIf(s -> component.equals(s.getComponent()));
	}

	public void selectAsFrom(MeasurementPointSelection selection) {
		shown.put(selection, PointState.FROM);
	}

	public void selectAsTo(MeasurementPointSelection selection) {
		shown.put(selection, PointState.TO);
	}

	public void setActiveAsFrom(MeasurementPointSelection selection) {
		shown.put(selection, PointState.ACTIVE_FROM);
	}

	public void setActiveAsTo(MeasurementPointSelection selection) {
		shown.put(selection, PointState.ACTIVE_TO);
	}

	/** Takes the marking off a point; it stays shown. */
	public void unSelect(MeasurementPointSelection selection) {
		shown.computeIfPresent(selection, (s, state) -> PointState.SHOWN);
	}

	public void unSelect(MeasurementElement component, MeasurementElement path, MeasurementElement point) {
		unSelect(selection(component, path, point));
	}

}
