package com.milaren.core.proto;

import com.milaren.util.geometry.Vector3f;

/**
 * A viewpoint of the model: position, rotation (degrees) and field of view.
 */
public class Viewpoint extends Proto {

	private final Vector3f position;
	private final float rotation;
	private final float fov;

	public Viewpoint(ProtoId protoId, Vector3f position, float rotation, float fov) {
		super(protoId, TYPE_VIEWPOINT);
		this.position = position;
		this.rotation = rotation;
		this.fov = fov;
	}

	public Vector3f getPosition() {
		return position;
	}

	public float getRotation() {
		return rotation;
	}

	public float getFov() {
		return fov;
	}
}
