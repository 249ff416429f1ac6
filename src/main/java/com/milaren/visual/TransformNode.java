package com.milaren.visual;

import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

/**
 * A grouping node that places its children.
 */
public interface TransformNode extends GroupingNode {

	void setTranslation(Vector3f pos);

	void setRotation(Rotation r);

	/**
	 * Sets only the angle of the rotation.
	 */
	void setRotation(float angle);

	void setCenter(Vector3f center);

	void setCoordinates(CoordSys coord);

	void setScale(Vector3f scale);
}
