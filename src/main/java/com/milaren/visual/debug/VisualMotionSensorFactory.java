package com.milaren.visual.debug;

import com.milaren.motion.datatypes.MotionSensor;

/**
 * Makes the debug visuals of motion sensors for one viewer.
 */
public interface VisualMotionSensorFactory {

	/**
	 * @return the visual, or null when the sensor has nowhere to show
	 */
	VisualMotionSensor create(MotionSensor sensor);
}
