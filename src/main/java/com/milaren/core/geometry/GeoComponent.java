package com.milaren.core.geometry;

import java.util.Collection;

/**
 * Something made of geometric units, e.g. the components of a configuration.
 */
public interface GeoComponent {

	public Collection<Transform> getTransforms();
}
