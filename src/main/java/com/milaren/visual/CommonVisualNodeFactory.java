package com.milaren.visual;

import com.milaren.util.geometry.CoordSys;

/**
 * Base of the node factories.
 */
public abstract class CommonVisualNodeFactory implements VisualNodeFactory {

	/**
	 * A null coordinate system gives a transform at the origin.
	 */
	@Override
	public TransformNode createTransform(CoordSys coord, String owner) {
		if (coord == null) {
			return createTransform(null, null, null, owner);
		}
		return createTransform(coord.getPosition(), coord.getCenter(), coord.getRotation(), owner);
	}
}
