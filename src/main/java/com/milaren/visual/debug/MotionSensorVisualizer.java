package com.milaren.visual.debug;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the motion sensors of the components. The motion manager in this product knows no
 * sensors (it is a stand-in for the collision engine), so there are none to show.
 */
public class MotionSensorVisualizer extends GeometryVisualizer<VisualMotionSensor> {

	private static final Logger logger = LoggerFactory.getLogger(MotionSensorVisualizer.class);

	public MotionSensorVisualizer(VisualMotionSensorFactory factory, Configuration configuration) {
		super(configuration);
	}

	@Override
	protected List<VisualMotionSensor> create(BaseComponent component) {
		logger.debug("No motion sensors known for {}", component);
		return new ArrayList<VisualMotionSensor>();
	}

	@Override
	protected void show(VisualMotionSensor visual, boolean flag) {
		visual.show(flag);
	}
}
