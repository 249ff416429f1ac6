package com.milaren.visual;

import com.milaren.core.proto.HandleData;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;

/**
 * Makes new nodes for one viewer. A viewer that cannot make a kind of node logs it and gives null.
 */
public interface VisualNodeFactory {

	TransformNode createTransform(Vector3f pos, Vector3f center, Rotation rotation, String owner);

	TransformNode createTransform(CoordSys coord, String owner);

	SensorNode createSensor(String owner);

	SensorNode createDragSensor();

	LightNode createLight();

	LightNode createLight(float intensity, Vector3f color, Vector3f direction, String owner);

	ShapeNode createImage(String path, String owner);

	ShapeNode createSphere(float radius, Vector3f color, float transparency);

	ShapeNode createBox(Vector3f size, Vector3f color, float transparency);

	/**
	 * Makes a node of the named type for a handle that creates its node.
	 */
	VisualNode createNodeType(String type, HandleData handleData, String owner);
}
