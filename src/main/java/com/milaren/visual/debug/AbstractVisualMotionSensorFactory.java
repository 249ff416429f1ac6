package com.milaren.visual.debug;

import com.milaren.motion.datatypes.MotionSensor;
import com.milaren.util.geometry.CoordSys;
import com.milaren.visual.VisualHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the motion sensor visual factories: where a sensor is placed.
 */
public abstract class AbstractVisualMotionSensorFactory implements VisualMotionSensorFactory {

	private static final Logger logger = LoggerFactory.getLogger(AbstractVisualMotionSensorFactory.class);

	protected CoordSys getCoordinatesFor(MotionSensor sensor) {
		return sensor.getCoordinates();
	}

	/**
	 * @return the handle of the geometry unit holding the sensor; null, since the motion
	 *         manager's sensors name no geometry unit
	 */
	protected VisualHandle getGeoUnitHandleFor(MotionSensor sensor) {
		logger.warn("Motion sensor {} is not tied to a geometry unit", sensor.getId());
		return null;
	}
}
