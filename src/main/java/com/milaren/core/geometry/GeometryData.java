package com.milaren.core.geometry;

/**
 * The geometry of a component type: the offset of its visual from its origin.
 */
public class GeometryData {

	/** x, y, z, or null for none */
	public final float[] offset;

	public GeometryData(float[] offset) {
		this.offset = offset;
	}
}
