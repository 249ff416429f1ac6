/*
 * Finds components that carry measurement points and manages measurements stored in a
 * Configuration. A component qualifies when it or any of its descendants has a non-empty
 * MeasurementPoints. getPaths then splits a chosen component into a "me" entry for itself plus one
 * relative role path for each descendant with points. Measurements are built from two point
 * selections and a plane, added to the configuration, measured through the calculator, turned into
 * visual form by the factory, listed or deleted. The helper keeps no state beyond its three
 * injected collaborators.
 */
package com.milaren.clientgui.measurement.old;

import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementCalculator;
import com.milaren.core.state.measurement.MeasurementElement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.MeasurementPoints;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.VisualMeasurement;
import com.milaren.core.state.measurement.VisualMeasurementFactory;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Deprecated
class MeasurementHelper {

	private final Configuration configuration;
	private final MeasurementCalculator calculator;
	private final VisualMeasurementFactory visualFactory;

	MeasurementHelper(Configuration configuration, MeasurementCalculator calculator,
			VisualMeasurementFactory visualFactory) {
		this.configuration = configuration;
		this.calculator = calculator;
		this.visualFactory = visualFactory;
	}

	public List<MeasurementElement> getComponents() {
		List<Component> components = configuration.getAllComponents();
		List<MeasurementElement> ids = new ArrayList<>();
		for (Component component : components) {
			ComponentElement ce = new ComponentElement(component);
			// Drops any component for which neither its own points nor any descendant's points are
			// non-empty.
			if (hasMeasurementPoints(ce)) {
				ids.add(ce);
			}
		}
		return ids;
	}

	private boolean childrenHasMeasurementPoints(Component component) {
		// Assumes every component is a ComponentState, since the cast throws ClassCastException
		// otherwise; returns true at the first descendant that has points.
		List<Component> children = ((ComponentState) component).getDescendants();
		for (Component child : children) {
			if (componentHasMeasurementPoints(child)) {
				return true;
			}
		}
		return false;
	}

	private boolean componentHasMeasurementPoints(Component component) {
		MeasurementPoints measurementPoints = ((ComponentState) component)
				.getMeasurementPoints();
		return !measurementPoints.isEmpty();
	}

	public List<MeasurementElement> getPaths(MeasurementElement componentElement) {
		if (componentElement == null) {
			// A null selection gives an immutable empty list instead of throwing.
			return Collections.emptyList();
		}
		List<MeasurementElement> result = new ArrayList<>();
		Component component = configuration.getComponent(componentElement.getId());
		if (componentHasMeasurementPoints(component)) {
			// The literal "me" stands for the selected component's own points and is listed before
			// any descendant paths.
			result.add(new PathElement("me"));
		}
		result.addAll(getChildrenPaths(component));
		return result;
	}

	private List<MeasurementElement> getChildrenPaths(Component component) {
		List<MeasurementElement> result = new ArrayList<>();
		String parentRolePath = getRolePath(component);
		List<Component> children = ((ComponentState) component).getDescendants();
		for (Component child : children) {
			if (componentHasMeasurementPoints(child)) {
				String rolePath = getRolePath(child);
				// Removes the parent's role path plus one more character, so each child path must
				// start with the parent's and be longer. For example, a 4-character parent path
				// and a 9-character child path leave the child's last 4 characters.
				String strippedRolePath = rolePath.substring(parentRolePath.length() + 1);
				result.add(new PathElement(strippedRolePath));
			}
		}
		return result;
	}

	private String getRolePath(Component component) {
		return ((ComponentBase) component).getRolePath();
	}

	boolean hasMeasurementPoints(MeasurementElement componentElement) {
		Component component = configuration.getComponent(componentElement.getId());
		if (componentHasMeasurementPoints(component)) {
			return true;
		}
		if (childrenHasMeasurementPoints(component)) {
			return true;
		}
		return false;
	}

	List<OrientationElement> getOrientations() {
		return Arrays.asList(OrientationElement.HORIZONTAL, OrientationElement.VERTICAL);
	}

	Unit getDefaultUnit() {
		return Unit.METER;
	}

	Double calculateDist(Measurement measurement) {
		// The distance comes straight from the calculator, with no conversion to the unit reported
		// by getDefaultUnit.
		return calculator.calculateDist(measurement);
	}

	Measurement createMeasurement(MeasurementPointSelection from, MeasurementPointSelection to,
			MeasurementPlaneSelection plane) {
		Measurement m = new Measurement(from, to, plane);
		// The measurement is stored in the configuration before it is returned to the caller.
		configuration.addMeasurement(m);
		return m;
	}

	VisualMeasurement createVisualMeasurement(Measurement measurement) {
		return visualFactory.create(measurement);
	}

	List<Measurement> getMeasurements() {
		return configuration.getMeasurements();
	}

	void delete(Measurement measurement) {
		configuration.deleteMeasurement(measurement);
	}
}
