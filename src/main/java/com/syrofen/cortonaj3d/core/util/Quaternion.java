package com.syrofen.cortonaj3d.core.util;

/**
 * Quaternion Math library
 * <p/>
 */
public final class Quaternion {
	
	private Quaternion() {
	}
	
	public static final float fEpsilon = 3.0e-07f;

	/**
	 * from axis-angle rotation to quaternion
	 */
	public static void fromRotation(float rot[], float q[]) {
		// Axis need not be unit length; dividing sin by its length normalizes it in one step, and
		// a zero axis gives the identity quaternion.
		float axisLength = Vec3f.length(rot);
		if (axisLength == 0.0f) {
			q[0] = q[1] = q[2] = 0.0f;
			q[3] = 1.0f;
		} else {
			float halfAngle = rot[3] * 0.5f;
			float sinHalfAngle = (float) Math.sin(halfAngle) / axisLength;
			q[0] = rot[0] * sinHalfAngle;
			q[1] = rot[1] * sinHalfAngle;
			q[2] = rot[2] * sinHalfAngle;
			q[3] = (float) Math.cos(halfAngle);
		}
	}

	/**
	 * from quaternion to axis-angle rotation
	 *
	 */
	public static void toRotation(float q[], float rot[]) {
		// q and rot may be the same array, so the copy is skipped then and q is overwritten in
		// place.
		if (rot != q) {
			rot[0] = q[0];
			rot[1] = q[1];
			rot[2] = q[2];
			rot[3] = q[3];
		}

		// Ensure the quaternion is normalized
		normalize(rot);

		// All quaternions here divided by 2
		float angle = (float) Math.acos(rot[3]);

		// Avoid dividing by a vanishing sine for near-zero angles
		if (Math.abs(angle) > fEpsilon) {
			float sinAngle = 1.0f / (float) Math.sin(angle);
			rot[0] *= sinAngle;
			rot[1] *= sinAngle;
			rot[2] *= sinAngle;
		} else {
			// Impossible axis
			rot[0] = 0;
			rot[1] = 0;
			rot[2] = 1.0f;
		}

		// acos gives half the angle, so doubling yields 0..2*PI; e.g. w = 0 gives PI.
		rot[3] = angle * 2.0f;
	}

	/**
	 * Spherical linear interpolation
	 *   <br> Note: When <code>shortestPath</code> is set and the quaternions have
	 *   opposite signs, this method flips the sign of the <code>q1</code> term and
	 *   interpolates in the opposite direction, to take the shortest path. This
	 *   can cause trouble with certain off-center use cases.
	 */
	public static void slerp(float[] q1, float[] q2, float mu, boolean shortestPath, float[] res) {
		float fCos = dot(q1, q2);
		// Nearly parallel quaternions: take the closer endpoint
		if (fCos <= -0.9999997f || fCos >= 0.9999997f) {
			// Here sin(angle) is near zero and the weights would blow up, so no blend is made; mu
			// below 0.5 picks q1.
			System.arraycopy(mu < 0.5f ? q1 : q2, 0, res, 0, 4);
		} else {
			// Do we need to invert rotation?
			boolean invert = shortestPath && fCos < 0.0f;
			float angle = (float) Math.acos(invert ? -fCos : fCos);
			float sin_th_inv = 1.0f / (float) Math.sin(angle);
			float c1 = (float) Math.sin((1 - mu) * angle) * sin_th_inv;
			float c2 = (float) Math.sin(mu * angle) * sin_th_inv;
			if (invert) {
				// Negating q1 treats it as the same rotation on the near side, so the arc is under
				// 180 degrees.
				c1 = -c1;
			}
			res[0] = c1 * q1[0] + c2 * q2[0];
			res[1] = c1 * q1[1] + c2 * q2[1];
			res[2] = c1 * q1[2] + c2 * q2[2];
			res[3] = c1 * q1[3] + c2 * q2[3];
		}
	}

	public static float dot(float[] q1, float[] q2) {
		return q1[0] * q2[0] + q1[1] * q2[1] + q1[2] * q2[2] + q1[3] * q2[3];
	}

	public static float squareLength(float[] q) {
		return q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3];
	}

	public static float length(float[] q) {
		return (float) Math.sqrt(squareLength(q));
	}

	public static void normalize(float[] q) {
		float mag = length(q);
		// A zero quaternion becomes the identity rather than NaN from dividing by zero.
		if (mag > 0.0f) {
			q[0] /= mag;
			q[1] /= mag;
			q[2] /= mag;
			q[3] /= mag;
		} else {
			q[0] = 0.0f;
			q[1] = 0.0f;
			q[2] = 0.0f;
			q[3] = 1.0f;
		}
	}
}
