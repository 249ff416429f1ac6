package com.milaren.core.state.measurement;

/**
 * A point chosen for a measurement: the component, the path to the part holding the point and the
 * point. Parts not chosen yet are null.
 */
public class MeasurementPointSelection {

	private final ComponentElement component;
	private final PathElement path;
	private final PointElement point;

	public MeasurementPointSelection() {
		this(null, null, null);
	}

	public MeasurementPointSelection(ComponentElement component) {
		this(component, null, null);
	}

	public MeasurementPointSelection(ComponentElement component, PathElement path) {
		this(component, path, null);
	}

	public MeasurementPointSelection(ComponentElement component, PathElement path, PointElement point) {
		this.component = component;
		this.path = path;
		this.point = point;
	}

	public MeasurementPointSelection(MeasurementPointSelection other) {
		this(other.component, other.path, other.point);
	}

	public ComponentElement getComponent() {
		return component;
	}

	public PathElement getPath() {
		return path;
	}

	public PointElement getPoint() {
		return point;
	}

	/** True when component, path and point are all chosen. */
	public boolean isComplete() {
		return component != null && path != null && point != null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MeasurementPointSelection))
			return false;
		MeasurementPointSelection o = (MeasurementPointSelection) obj;
		return java.util.Objects.equals(component, o.component) && java.util.Objects.equals(path, o.path)
				&& java.util.Objects.equals(point, o.point);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(component, path, point);
	}

	@Override
	public String toString() {
		return component + "/" + path + "/" + point;
	}
}
