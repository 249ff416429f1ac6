package com.milaren.visual;

import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

/**
 * A place to view the scene from; binding it moves the view there.
 */
public interface ViewpointNode extends VisualNode {

	void setBind(boolean flag);

	Rotation getOrientation();

	void setOrientation(Rotation rot);

	Vector3f getPosition();

	void setPosition(Vector3f pos);

	float getFieldOfView();

	void setFieldOfView(float fov);

	void observeViewpoint(ViewpointListener observer);

	void removeListener(ViewpointListener observer);
}
