package com.milaren.core.state.measurement;

import com.milaren.core.ComponentMove;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.state.measurement.plane.MeasurementPlane;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works out where the points of a measurement are in the world and the distance between them
 * along the chosen orientation of the measurement plane.
 */
public class MeasurementCalculator {
	private static final Logger logger = LoggerFactory.getLogger(MeasurementCalculator.class);

	private final Configuration configuration;

	public MeasurementCalculator(Configuration configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return the signed distance from the from-point to the to-point along the orientation of
	 *         the plane (the straight distance when no plane is chosen), or 0 while a point is not
	 *         chosen or cannot be found
	 */
	public Double calculateDist(Measurement measurement) {
		CoordSys from = getCoord(measurement.getFromSelection());
		CoordSys to = getCoord(measurement.getToSelection());
		if (from == null || to == null) {
			return 0.0;
		}
		Vector3f d = new Vector3f(to.getPosition());
		d.subThis(from.getPosition());

		MeasurementPlane plane = measurement.getPlaneSelection() == null ? null : measurement.getPlane();
		if (plane == null) {
			return (double) d.length();
		}
		return (double) d.dot(plane.getAxis(measurement.getOrientation()));
	}

	/**
	 * @return the offset of the measurement line from the from-point, across the orientation in
	 *         the plane
	 */
	public Double calculateLocalOffset(Measurement measurement) {
		CoordSys from = getCoord(measurement.getFromSelection());
		MeasurementPlane plane = measurement.getPlane();
		if (from == null || plane == null) {
			return measurement.getOffset();
		}
		Vector3f across = plane.getAxis(measurement.isHorizontal() ? OrientationElement.VERTICAL
				: OrientationElement.HORIZONTAL);
		return measurement.getOffset() - from.getPosition().dot(across);
	}

	/** True when both points of the measurement are on components of the given ids. */
	public boolean contains(Measurement measurement, Collection<String> componentIds) {
		return contains(measurement.getFromSelection(), componentIds)
				&& contains(measurement.getToSelection(), componentIds);
	}

	private boolean contains(MeasurementPointSelection selection, Collection<String> componentIds) {
		Component c = getPart(selection);
		return c != null && componentIds.contains(c.getID());
	}

	/** @return the place of the point in world coordinates, or null */
	public CoordSys getCoord(MeasurementPointSelection selection) {
		if (selection == null || !selection.isComplete()) {
			return null;
		}
		Component part = getPart(selection);
		if (part == null) {
			return null;
		}
		MeasurementPoints points = MeasurementPoints.of((ComponentState) part);
		CoordSys local = points.getCoordinates(selection.getPoint().getId());
		if (local == null) {
			logger.error("No measurement point '{}' on {}", selection.getPoint(), part);
			return null;
		}
		CoordSys world = new CoordSys();
		world.xform(((ComponentMove) part).getWorldCoordinates(), local);
		return world;
	}

	/** @return the place of the point in the coordinates of the given component, or null */
	public CoordSys getCoordRelativeTo(MeasurementPointSelection selection, ComponentMove move) {
		CoordSys world = getCoord(selection);
		if (world == null) {
			return null;
		}
		CoordSys base = move.getWorldCoordinates();
		Vector3f center = base.getCenter() == null ? new Vector3f() : base.getCenter();
		Vector3f q = new Vector3f(world.getPosition());
		if (base.getPosition() != null)
			q.subThis(base.getPosition());
		q.subThis(center);
		Rotation r = base.getRotation();
		Vector3f p = r == null ? q : rotate(q, r.getAxis(), -r.getAngle());
		p.set(p.x + center.x, p.y + center.y, p.z + center.z);
		return new CoordSys(p, new Rotation());
	}

	/** Rotates v about the (unit) axis by the angle (Rodrigues' formula). */
	static Vector3f rotate(Vector3f v, Vector3f axis, float angle) {
		Vector3f k = new Vector3f(axis);
		if (k.length() == 0 || angle == 0) {
			return new Vector3f(v);
		}
		k.unit();
		double c = Math.cos(angle), s = Math.sin(angle);
		double dot = k.dot(v);
		double cx = k.y * v.z - k.z * v.y, cy = k.z * v.x - k.x * v.z, cz = k.x * v.y - k.y * v.x;
		return new Vector3f((float) (v.x * c + cx * s + k.x * dot * (1 - c)),
				(float) (v.y * c + cy * s + k.y * dot * (1 - c)), (float) (v.z * c + cz * s + k.z * dot * (1 - c)));
	}

	/** @return the component that holds the point: the selected one or its part on the path, or null */
	Component getPart(MeasurementPointSelection selection) {
		if (selection == null || selection.getComponent() == null) {
			return null;
		}
		Component component = configuration.getComponent(selection.getComponent().getId());
		if (component == null) {
			logger.error("No component '{}' for measurement", selection.getComponent());
			return null;
		}
		PathElement path = selection.getPath();
		if (path == null || path.isMe()) {
			return component;
		}
		String parentPath = component.getRolePath();
		for (Component child : component.getDescendants()) {
			String rolePath = child.getRolePath();
			if (rolePath.length() > parentPath.length() + 1 && rolePath.startsWith(parentPath)
					&& rolePath.substring(parentPath.length() + 1).equals(path.getId())) {
				return child;
			}
		}
		logger.error("No part '{}' in {} for measurement", path, component);
		return null;
	}
}
