package com.milaren.core.state.measurement;

/**
 * One choice a measurement is made of (a component, a path to one of its parts, a point, a
 * plane, an orientation), known by its id. Elements of the same kind and id are equal.
 */
public abstract class MeasurementElement {

	private final String id;

	protected MeasurementElement(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != getClass())
			return false;
		String other = ((MeasurementElement) obj).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
