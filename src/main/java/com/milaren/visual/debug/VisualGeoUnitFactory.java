package com.milaren.visual.debug;

import com.milaren.core.geometry.Transform;

/**
 * Makes the debug visuals of geometry units for one viewer.
 */
public interface VisualGeoUnitFactory {

	VisualGeoUnit create(Transform transform);
}
