package com.milaren.core.state.measurement;

import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.proto.VisualData;
import com.milaren.util.Pickable;
import com.milaren.util.geometry.CoordSys;
import com.milaren.visual.VisualController;
import com.milaren.visual.component.VisualComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gives the measurement points of the components and keeps which of them are shown and how they
 * are marked (chosen as from-point, as to-point, or being edited). A shown point is a small marker
 * in the viewer, in the colour of its state; a click on it reaches the world as a pick of the point.
 */
public class MeasurementPointHelper {

	/** How a point is shown, and the colour of its marker. */
	public enum PointState {
		SHOWN("0.1 0.5 1"), FROM("0 0.8 0"), TO("0.9 0 0"), ACTIVE_FROM("1 0.8 0"), ACTIVE_TO("1 0.8 0");

		private final String colour;

		PointState(String colour) {
			this.colour = colour;
		}
	}

	private static final String MARKER = "Transform { children [ Shape { appearance Appearance { material Material "
			+ "{ diffuseColor %1$s emissiveColor %1$s } } geometry Sphere { radius 0.04 } } ] }";

	private final Configuration configuration;
	private final MeasurementCalculator calculator;
	private final Map<MeasurementPointSelection, PointState> shown = new HashMap<>();
	private final Map<MeasurementPointSelection, VisualComponent> markers = new HashMap<>();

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
		if (!shown.containsKey(selection))
			set(selection, PointState.SHOWN);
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
		set(selection, null);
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
		for (MeasurementPointSelection s : new ArrayList<>(shown.keySet())) {
			if (component.equals(s.getComponent()))
				set(s, null);
		}
	}

	public void selectAsFrom(MeasurementPointSelection selection) {
		set(selection, PointState.FROM);
	}

	public void selectAsTo(MeasurementPointSelection selection) {
		set(selection, PointState.TO);
	}

	public void setActiveAsFrom(MeasurementPointSelection selection) {
		set(selection, PointState.ACTIVE_FROM);
	}

	public void setActiveAsTo(MeasurementPointSelection selection) {
		set(selection, PointState.ACTIVE_TO);
	}

	/** Takes the marking off a point; it stays shown. */
	public void unSelect(MeasurementPointSelection selection) {
		if (shown.containsKey(selection))
			set(selection, PointState.SHOWN);
	}

	public void unSelect(MeasurementElement component, MeasurementElement path, MeasurementElement point) {
		unSelect(selection(component, path, point));
	}

	/** Marks the point with the state (null: hidden) and draws its marker anew. */
	private void set(MeasurementPointSelection selection, PointState state) {
		VisualComponent marker = markers.remove(selection);
		if (marker != null)
			marker.cleanUp();
		if (state == null) {
			shown.remove(selection);
			return;
		}
		shown.put(selection, state);
		CoordSys place = getCoord(selection);
		if (place != null)
			markers.put(selection, new Marker((ComponentBase) calculator.getPart(selection), selection.getPoint().getId())
					.draw(state, place));
	}

	/** A click on the marker of a point is a pick of the point on its component. */
	private static class Marker implements Pickable {
		private final ComponentBase part;
		private final String pointId;

		Marker(ComponentBase part, String pointId) {
			this.part = part;
			this.pointId = pointId;
		}

		VisualComponent draw(PointState state, CoordSys place) {
			World world = part.getWorld();
			VisualController controller = world.getVisualController();
			VisualData data = new VisualData();
			data.setVrmlCode(String.format(MARKER, state.colour));
			String owner = part.getID() + ":MeasurementPoint(" + pointId + ")";
			VisualComponent visual = new VisualComponent(controller.getVisualNode(data, owner + ":mainnode"), controller,
					data, owner, this);
			visual.setPosition(place.getPosition());
			visual.addToNode(world.getVisual().getHandle("node", true));
			return visual;
		}

		@Override
		public void pick(double time) {
			part.getWorld().sendPickEvent(new PickEvent(PickType.MEASUREMENT_POINT_SELECTED, part, pointId));
		}

		@Override
		public void mouseOver(boolean isOver, double time) {
		}

		@Override
		public void mousePressed(boolean down, double time) {
		}
	}
}
