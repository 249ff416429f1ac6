package com.milaren.motion;

import com.milaren.motion.templates.BVData;

import java.util.Collections;
import java.util.List;

/**
 * The motion (collision) manager of a configuration. Plain stand-in for the collision engine,
 * which is not part of this product: it knows no bounding volumes, so no collision is shown.
 */
public class MotionManager {

	/** @return the bounding volumes of the component in the zone at the level (none here) */
	public List<BVData> getBoundingVolumes(String owner, int zoneIndex, int level) {
		return Collections.emptyList();
	}
}
