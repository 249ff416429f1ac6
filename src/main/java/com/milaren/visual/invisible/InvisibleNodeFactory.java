/*
 * Creates the invisible viewer's nodes: each call returns a fresh InvisibleNode named after the
 * owner or a fixed label. Radius, colour, intensity and similar drawing arguments are dropped;
 * only createTransform stores anything beyond the name, as placement.
 */
package com.milaren.visual.invisible;

import com.milaren.core.proto.HandleData;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.CommonVisualNodeFactory;
import com.milaren.visual.LightNode;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualNode;

/**
 * Makes the nodes of the invisible viewer.
 */
public class InvisibleNodeFactory extends CommonVisualNodeFactory {

	@Override
	public TransformNode createTransform(Vector3f pos, Vector3f center, Rotation rotation, String owner) {
		InvisibleNode node = new InvisibleNode(owner);
		// Null arguments keep the node's default zero position and default rotation.
		if (pos != null)
			node.setTranslation(pos);
		if (center != null)
			node.setCenter(center);
		if (rotation != null)
			node.setRotation(rotation);
		return node;
	}

	@Override
	public SensorNode createSensor(String owner) {
		return new InvisibleNode(owner);
	}

	@Override
	public SensorNode createDragSensor() {
		return new InvisibleNode("DragSensor");
	}

	@Override
	public LightNode createLight() {
		return new InvisibleNode("Light");
	}

	@Override
	public LightNode createLight(float intensity, Vector3f color, Vector3f direction, String owner) {
		return new InvisibleNode(owner);
	}

	@Override
	public ShapeNode createImage(String path, String owner) {
		return new InvisibleNode(owner);
	}

	@Override
	public ShapeNode createSphere(float radius, Vector3f color, float transparency) {
		// Every sphere gets the same label, as do boxes, drag sensors and default lights, so
		// several nodes can share a name.
		return new InvisibleNode("Sphere");
	}

	@Override
	public ShapeNode createBox(Vector3f size, Vector3f color, float transparency) {
		return new InvisibleNode("Box");
	}

	@Override
	public VisualNode createNodeType(String type, HandleData handleData, String owner) {
		// Type names are compared ignoring case, so transform or TRANSFORM also take this branch,
		// which places the node by the handle data's CoordSys; any other type gives a plain node
		// named after the owner.
		if ("Transform".equalsIgnoreCase(type)) {
			return createTransform(handleData.getCoordSys(), owner);
		}
		return new InvisibleNode(owner);
	}
}
