package com.milaren.motion;

import com.milaren.util.geometry.Rotation;

/**
 * Turns the absolute drag of a sensor (the translation or rotation since the drag started, in the
 * coordinates of the viewer's environment) into the step since the last call, in the coordinates
 * of the cursor's world root.
 */
public class MoveCalculator {

	private float[] lastMove = new float[3];
	private float[] previousMove = new float[3];
	private float[] lastRotation = new float[] { 0, 0, 1, 0 };
	private float[] previousRotation = new float[] { 0, 0, 1, 0 };
	/** The rotation of the cursor's world root in the environment (axis x, y, z and angle). */
	private float[] rotationOffset = new float[] { 0, 0, 1, 0 };

	public void setRotationOffset(Rotation offset) {
		this.rotationOffset = offset == null ? new float[] { 0, 0, 1, 0 } : offset.toArray();
	}

	/**
	 * @param move
	 *            the translation of the drag so far
	 * @return the translation since the last call, turned into the cursor's world root
	 */
	public float[] toRelative(float[] move) {
		float[] step = { move[0] - lastMove[0], move[1] - lastMove[1], move[2] - lastMove[2] };
		previousMove = lastMove;
		lastMove = move.clone();
		return rotate(step, rotationOffset[0], rotationOffset[1], rotationOffset[2], -rotationOffset[3]);
	}

	/**
	 * @param rot
	 *            the rotation of the drag so far (axis x, y, z and angle)
	 * @return the rotation since the last call, its axis turned into the cursor's world root
	 */
	public float[] toRelativeRotation(float[] rot) {
		float[] step = { rot[0], rot[1], rot[2], rot[3] - lastRotation[3] };
		previousRotation = lastRotation;
		lastRotation = rot.clone();
		float[] axis = rotate(step, rotationOffset[0], rotationOffset[1], rotationOffset[2], -rotationOffset[3]);
		return new float[] { axis[0], axis[1], axis[2], step[3] };
	}

	/**
	 * Forgets the last step (it was refused), so the next step is counted from the placement
	 * before it.
	 */
	public void reset() {
		lastMove = previousMove;
		lastRotation = previousRotation;
	}

	/** Rotates v about the axis (x, y, z) by the angle (Rodrigues' formula). */
	private static float[] rotate(float[] v, float x, float y, float z, float angle) {
		double len = Math.sqrt(x * x + y * y + z * z);
		if (len == 0 || angle == 0) {
			return new float[] { v[0], v[1], v[2] };
		}
		double kx = x / len, ky = y / len, kz = z / len;
		double c = Math.cos(angle), s = Math.sin(angle);
		double dot = kx * v[0] + ky * v[1] + kz * v[2];
		double cx = ky * v[2] - kz * v[1], cy = kz * v[0] - kx * v[2], cz = kx * v[1] - ky * v[0];
		return new float[] { (float) (v[0] * c + cx * s + kx * dot * (1 - c)),
				(float) (v[1] * c + cy * s + ky * dot * (1 - c)), (float) (v[2] * c + cz * s + kz * dot * (1 - c)) };
	}
}
