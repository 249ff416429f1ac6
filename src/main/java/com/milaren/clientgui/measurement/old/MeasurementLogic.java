/*
 * Keeps the state of a measurement editor: one point selection for each end of a measurement, a
 * flag for the end being edited, a plane selection, and the list of measurement entries. Setters
 * for component, path and point act on the active end and tell the point helper which points to
 * hide, show and mark, sparing points the other end still uses. createMeasurement turns the
 * current selections into a measurement and records an entry with its distance, while
 * setMeasurement and deleteMeasurement restore or remove entries by list index. Stored
 * measurements only become entries once initMeasurements runs, since the constructor starts with
 * an empty list.
 */
package com.milaren.clientgui.measurement.old;

import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementElement;
import com.milaren.core.state.measurement.MeasurementPointHelper;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.PlaneElement;
import com.milaren.core.state.measurement.PointElement;
import com.milaren.core.state.measurement.VisualMeasurement;
import com.milaren.core.state.measurement.plane.MeasurementPlane;
import com.milaren.core.state.measurement.plane.MeasurementPlaneHelper;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.geometry.CoordSys;

import java.util.ArrayList;
import java.util.List;

/**
 * MeasurementLogic encapsulates measurement logic.
 */
@Deprecated
public class MeasurementLogic {

	private final MeasurementHelper measurementHelper;
	private final MeasurementPlaneHelper planeHelper;
	private final MeasurementPointHelper pointHelper;

	// the currently selected measurement points
	private MeasurementPointSelection from;
	private MeasurementPointSelection to;
	// determines if the currently selected measurement point is from or to
	private boolean isFrom;

	// the currently selected measurement plane
	private MeasurementPlaneSelection planeSelection;

	// all measurement entries created so far for a simulation, or loaded from
	// configuration
	private List<MeasurementEntry> entries;
	// the entry selected by the user
	private MeasurementEntry entry = null;

	/**
	 * Starts on the from end with empty selections and no entries.
	 */
	public MeasurementLogic(MeasurementHelper helper, MeasurementPlaneHelper planeHelper,
			MeasurementPointHelper pointHelper) {
		this.entries = new ArrayList<>();
		this.isFrom = true;
		this.measurementHelper = helper;
		this.planeHelper = planeHelper;
		this.pointHelper = pointHelper;
		from = new MeasurementPointSelection();
		to = new MeasurementPointSelection();
		planeSelection = new MeasurementPlaneSelection();
	}

	/**
	 * Resets only the active end; points already shown for it are not hidden here.
	 */
	public void clearSelection() {
		if (isFrom) {
			from = new MeasurementPointSelection();
		} else {
			to = new MeasurementPointSelection();
		}
	}

	/**
	 * Adds the active end's current path when the helper does not list it, so a restored selection
	 * still appears in the path list.
	 */
	public List<MeasurementElement> getPaths() {
		List<MeasurementElement> paths = measurementHelper.getPaths(getComponent());
		MeasurementElement path = getPath();
		if (path != null && !paths.contains(path)) {
			paths.add(path);
		}
		return paths;
	}

	public MeasurementElement getComponent() {
		return isFrom ? from.getComponent() : to.getComponent();
	}

	public MeasurementElement getPath() {
		return isFrom ? from.getPath() : to.getPath();
	}

	public List<MeasurementElement> getPoints() {
		return pointHelper.getPoints(getComponent(), getPath());
	}

	public boolean hasMeasurementPoints(MeasurementElement component) {
		return measurementHelper.hasMeasurementPoints(component);
	}

	/**
	 * Replaces the active end with a selection holding only the component, after hiding its old
	 * path's points unless the other end still uses them.
	 */
	public void setComponent(ComponentElement componentId) {

		// TODO: detach all points for the previous component
		if (isFrom) {
			hidePoints(from, to);
			from = new MeasurementPointSelection(componentId);
		} else {
			hidePoints(to, from);
			to = new MeasurementPointSelection(componentId);
		}
	}

	public void setFrom() {
		this.isFrom = true;
	}

	public void setTo() {
		this.isFrom = false;
	}

	/**
	 * The first hidePoints clears the old path and point. The second runs on the new selection,
	 * which has no point yet, so it hides the new path's points unless the other end already shows
	 * that path without a point. showPoints then makes that path's points visible.
	 */
	public void setPath(PathElement path) {
		if (isFrom) {
			hidePoints(from, to);
			from = new MeasurementPointSelection(from.getComponent(), path);
			hidePoints(from, to);
			showPoints(from);
		} else {
			hidePoints(to, from);
			to = new MeasurementPointSelection(to.getComponent(), path);
			hidePoints(to, from);
			showPoints(to);
		}
	}

	/**
	 * Unselects and hides the chosen point, then hides every point of the path. The path stays
	 * shown when the other end uses the same component and path with no point chosen.
	 */
	private void hidePoints(MeasurementPointSelection current, MeasurementPointSelection other) {
		MeasurementElement path = current.getPath();
		if (path == null) {
			// no path set
			return;
		}

		if (current.getPoint() != null) {
			// a point has been selected for the current path
			unSelectAndHidePoint(current, other);
		}

		MeasurementElement component = current.getComponent();
		if (component == null) {
			// no component set
			return;
		}
		if (component.equals(other.getComponent()) && path.equals(other.getPath())
				&& other.getPoint() == null) {
			return;
		}
		pointHelper.hide(component, path);
	}

	/**
	 * A point shared by both ends, with the same component, path and point, stays selected and
	 * visible.
	 */
	private void unSelectAndHidePoint(MeasurementPointSelection current,
			MeasurementPointSelection other) {
		MeasurementElement point = current.getPoint();
		if (point == null) {
			return;
		}
		MeasurementElement component = current.getComponent();
		MeasurementElement path = current.getPath();
		if (component.equals(other.getComponent()) && path.equals(other.getPath())
				&& point.equals(other.getPoint())) {
			return;
		}
		pointHelper.unSelect(component, path, point);
		pointHelper.hide(component, path, point);
	}

	private void showPoints(MeasurementPointSelection current) {
		MeasurementElement component = current.getComponent();
		MeasurementElement path = current.getPath();
		pointHelper.show(component, path);
	}

	/**
	 * Clears only the previous point when one was chosen, otherwise the path's points. It then
	 * marks both ends again so the from point and the to point keep their roles after the change.
	 */
	public void setPoint(PointElement point) {
		if (isFrom) {
			hidePointOrPath(from, to);
			from = new MeasurementPointSelection(from.getComponent(), from.getPath(), point);
		} else {
			hidePointOrPath(to, from);
			to = new MeasurementPointSelection(to.getComponent(), to.getPath(), point);
		}
		selectAndShowCurrentPoints();
	}

	private void hidePointOrPath(MeasurementPointSelection current,
			MeasurementPointSelection other) {
		if (current.getPoint() != null) {
			unSelectAndHidePoint(current, other);
		} else {
			hidePoints(current, other);
		}
	}

	/**
	 * Does nothing until component, path and point are all set. The flag decides whether the point
	 * is marked as the from end or the to end.
	 */
	private void selectAndShowPoint(MeasurementPointSelection current, boolean fromPoint) {
		MeasurementElement component = current.getComponent();
		MeasurementElement path = current.getPath();
		MeasurementElement point = current.getPoint();
		if (component == null || path == null || point == null) {
			// the point hasn't been selected yet
			return;
		}
		if (fromPoint) {
			pointHelper.selectAsFrom(current);
		} else {
			pointHelper.selectAsTo(current);
		}
		pointHelper.show(component, path, point);
	}

	private void selectAndShowCurrentPoints() {
		selectAndShowPoint(this.from, true);
		selectAndShowPoint(this.to, false);
	}

	public List<MeasurementElement> getComponents() {
		return measurementHelper.getComponents();
	}

	public List<PlaneElement> getPlanes() {
		return planeHelper.getPlanes();
	}

	// ---------------- INPUTS MANAGEMENT -------------------------

	public Unit getUnit() {
		return measurementHelper.getDefaultUnit();
	}

	public List<OrientationElement> getOrientations() {
		return measurementHelper.getOrientations();
	}

	public MeasurementPlaneSelection getPlaneSelection() {
		return planeSelection;
	}

	// ---------------- PLANE AND MEASUREMENT POINTS SELECTION -------------------------

	public void setPlane(MeasurementElement planeId) {
		// The new selection is built from the plane alone, so any orientation and offset chosen
		// earlier are not passed on.
		MeasurementPlane plane = planeHelper.getPlane(planeId);
		planeSelection = new MeasurementPlaneSelection(plane);
	}

	public void setOrientation(OrientationElement orientation) {
		// Keeps the plane and offset and swaps only the orientation; setOffset does the same for
		// the offset.
		planeSelection = new MeasurementPlaneSelection(
				planeSelection.getPlane(),
				orientation,
				planeSelection.getOffset());
	}

	public void setOffset(Double offset) {
		planeSelection = new MeasurementPlaneSelection(
				planeSelection.getPlane(),
				planeSelection.getOrientation(),
				offset);
	}

	// ---------------- PERFORM MEASUREMENT CALCULATION -------------------------

	public void createMeasurement() {
		// Hides all shown points and entries before the measurement is built. The current from, to
		// and plane selections are handed over as they are.
		hideAll();
		Measurement measurement = measurementHelper.createMeasurement(
				from,
				to,
				planeSelection);
		VisualMeasurement visualMeasurement = measurementHelper.createVisualMeasurement(measurement);
		this.entry = createEntry(measurement, visualMeasurement);
		// Appended last, so its position in getMeasurementEntries is the index that setMeasurement
		// later receives for it.
		this.entries.add(this.entry);
	}

	private MeasurementEntry createEntry(Measurement measurement,
			VisualMeasurement visualMeasurement) {
		// The distance is computed once here and stored in the entry.
		Double dist = measurementHelper.calculateDist(measurement);
		return new MeasurementEntry(measurement, visualMeasurement, dist);
	}

	// ---------------- MEASUREMENT SELECTION -------------------------

	public List<MeasurementEntry> getMeasurementEntries() {
		return entries;
	}

	public MeasurementEntry getMeasurementEntry() {
		return this.entry;
	}

	/**
	 * selected holds indices into the entry list, and lead is the index of the entry to edit. With
	 * selected {0, 2} and lead 2, entries 0 and 2 are shown, entry 2 becomes current, and its
	 * from, to and plane selections become the editing state. With lead 1, both entries stay shown
	 * but no entry is current.
	 */
	public void setMeasurement(int[] selected, int lead) {
		hideAll();
		if (selected.length == 0) {
			// The selection has been cleared.
			this.entry = null;
			return;
		}
		if (this.entries.size() == 0) {
			// No measurement exists yet.
			this.entry = null;
			return;
		}
		showEntries(selected);
		if (!contains(selected, lead)) {
			// internal inconsistency
			this.entry = null;
			return;
		}
		this.entry = this.entries.get(lead);
		Measurement measurement = this.entry.getMeasurement();
		this.from = new MeasurementPointSelection(measurement.getFromSelection());
		this.to = new MeasurementPointSelection(measurement.getToSelection());
		this.planeSelection = new MeasurementPlaneSelection(measurement.getPlaneSelection());
		// Marks the restored from and to points so they appear selected in their roles.
		showEntryPoints();
	}

	private boolean contains(int[] selected, int lead) {
		for (int i : selected) {
			if (i == lead) {
				return true;
			}
		}
		return false;
	}

	private void showEntries(int[] selected) {
		for (int i : selected) {
			showEntry(this.entries.get(i));
		}
	}

	private void showEntry(MeasurementEntry e) {
		MeasurementPointSelection eFrom = e
				.getMeasurement().getFromSelection();
		MeasurementPointSelection eTo = e
				.getMeasurement().getToSelection();
		// Looks up the coordinates of both chosen points through the point helper and passes them
		// to the entry so it can be drawn.
		CoordSys from = getCoord(eFrom);
		CoordSys to = getCoord(eTo);
		e.show(from, to);
	}

	private void showEntryPoints() {
		MeasurementPointSelection eFrom = this.entry
				.getMeasurement().getFromSelection();
		MeasurementPointSelection eTo = this.entry
				.getMeasurement().getToSelection();
		selectAndShowPoint(eFrom, true);
		selectAndShowPoint(eTo, false);
	}

	private CoordSys getCoord(MeasurementPointSelection current) {
		MeasurementElement component = current.getComponent();
		MeasurementElement path = current.getPath();
		MeasurementElement point = current.getPoint();
		return this.pointHelper.getCoord(component, path, point);
	}

	/**
	 * A new empty selection is passed as the other end, so neither end spares points on account of
	 * the opposite end.
	 */
	public void hideAll() {
		hideEntries();
		hidePointOrPath(this.from, new MeasurementPointSelection());
		hidePointOrPath(this.to, new MeasurementPointSelection());
	}

	private void hideEntries() {
		for (MeasurementEntry each : this.entries) {
			each.hide();
		}
	}

	/**
	 * Loads every measurement stored in the configuration as a fresh entry. This is needed after
	 * construction and after each deletion.
	 */
	void initMeasurements() {
		List<Measurement> measurements = this.measurementHelper.getMeasurements();
		initEntries(measurements);
	}

	private void initEntries(List<Measurement> measurements) {
		// The list is replaced rather than cleared, and the current entry is dropped, so indices
		// held from before now refer to the rebuilt order.
		this.entries = new ArrayList<>();
		for (Measurement measurement : measurements) {
			VisualMeasurement visual = this.measurementHelper.createVisualMeasurement(measurement);
			this.entries.add(createEntry(measurement, visual));
		}
		this.entry = null;
	}

	/**
	 * Deletes the current entry's measurement from the configuration and rebuilds all entries. A
	 * current entry must therefore be set first, and none is current afterwards.
	 */
	public void deleteMeasurement() {
		hideAll();
		this.measurementHelper.delete(this.entry.getMeasurement());
		initMeasurements();
	}

	public MeasurementElement getPoint() {
		return isFrom ? from.getPoint() : to.getPoint();
	}
}
