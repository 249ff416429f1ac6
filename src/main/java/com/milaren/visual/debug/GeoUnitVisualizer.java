/*
 * Supplies GeometryVisualizer with one debug visual per transform of a geometry component, made
 * through the viewer's factory; the base class caches each returned list and switches the visuals
 * on or off.
 */
package com.milaren.visual.debug;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;
import com.milaren.core.geometry.GeoComponent;
import com.milaren.core.geometry.Transform;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the geometry units (transforms) of the components.
 */
public class GeoUnitVisualizer extends GeometryVisualizer<VisualGeoUnit> {

	private final VisualGeoUnitFactory factory;

	public GeoUnitVisualizer(VisualGeoUnitFactory factory, Configuration configuration) {
		super(configuration);
		this.factory = factory;
	}

	@Override
	protected List<VisualGeoUnit> create(BaseComponent component) {
		List<VisualGeoUnit> result = new ArrayList<VisualGeoUnit>();
		// The base class still caches the empty list, so such components are not asked again.
		if (factory == null || !(component instanceof GeoComponent)) {
			return result;
		}
		for (Transform transform : ((GeoComponent) component).getTransforms()) {
			result.add(factory.create(transform));
		}
		return result;
	}

	@Override
	protected void show(VisualGeoUnit visual, boolean flag) {
		visual.show(flag);
	}
}
