/*
 * Turns a motion sensor into a viewer visual: create takes the geometry unit handle and placement
 * from the base class, writes VRML for a green, half transparent sphere of the sensor's radius,
 * and wraps the resulting VisualComponent.
 */
package com.milaren.visual.cortonaj3d;

import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.motion.datatypes.MotionSensor;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.component.VisualComponent;
import com.milaren.visual.debug.AbstractVisualMotionSensorFactory;
import com.milaren.visual.debug.VisualMotionSensor;

/**
 * Shows a motion sensor as a half transparent green sphere of its radius.
 */
public class VrmlMotionSensorFactory extends AbstractVisualMotionSensorFactory {

	private final VrmlController controller;

	public VrmlMotionSensorFactory(VrmlController controller) {
		this.controller = controller;
	}

	@Override
	public VisualMotionSensor create(MotionSensor sensor) {
		VisualHandle geoUnitHandle = getGeoUnitHandleFor(sensor);
		// No handle means no node to attach the sphere under, so null is returned, as the factory
		// interface allows.
		if (geoUnitHandle == null) {
			return null;
		}
		VisualData visualData = new VisualData();
		visualData.setVisualType(VisualDataType.DIRECT);
		visualData.setVrmlCode("Shape { appearance Appearance { material Material { diffuseColor 0 1 0 transparency 0.5 } }"
				+ " geometry Sphere { radius " + sensor.radius + " } }");
		// Labels the visual with the sensor id, e.g. id s7 gives Sensor(s7).
		String owner = "Sensor(" + sensor.getId() + ")";
		VisualComponent visualComponent = VisualComponent.createVisualComponent(controller, visualData, owner,
				getCoordinatesFor(sensor), geoUnitHandle);
		return new VisualMotionSensor(visualComponent);
	}
}
