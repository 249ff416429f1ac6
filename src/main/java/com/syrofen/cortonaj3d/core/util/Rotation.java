/*
 * Math on rotations stored as four floats: an axis x, y, z, then an angle in radians. rotateVec
 * applies the axis-angle formula directly. rotate converts both rotations to quaternions,
 * multiplies them and converts the product back. Both scale the axis to unit length, so callers
 * may pass unnormalized axes.
 */
package com.syrofen.cortonaj3d.core.util;

/**
 * Rotation Math library
 * <p/>
 */
public final class Rotation {
	/**
	 * Z axis with a zero angle; any axis would do, since the angle is zero.
	 */
	public static final float identity[] = { 0, 0, 1, 0 };
	
	private Rotation() {
	}
	
	public static void copy(float rotSrc[], float rotDest[]) {
		rotDest[0] = rotSrc[0];
		rotDest[1] = rotSrc[1];
		rotDest[2] = rotSrc[2];
		rotDest[3] = rotSrc[3];
	}

	public static void copy(float[] rotSrc, int offset, float rotDest[], int destOffset) {
		rotDest[destOffset] = rotSrc[offset + 0];
		rotDest[destOffset + 1] = rotSrc[offset + 1];
		rotDest[destOffset + 2] = rotSrc[offset + 2];
		rotDest[destOffset + 3] = rotSrc[offset + 3];
	}

	public static void rotateVec(float[] rot, float[] vec, float[] res) {

		// rotation matrix, t = 1 - cos
		//    x*x*t+cos        x*y*t-z*sin      x*z*t+y*sin   
		//    x*y*t+z*sin      y*y*t+cos        y*z*t-x*sin 
		//    x*z*t-y*sin      y*z*t+x*sin      z*z*t+cos

		float s = (float) Math.sin(rot[3]);
		float c = (float) Math.cos(rot[3]);
		float axisLength = Vec3f.length(rot);
		// A zero-length axis is kept as it is, so kc and the sine terms vanish and the result is
		// vec scaled by the cosine.
		float x = (axisLength > 0.0f) ? rot[0] / axisLength : rot[0];
		float y = (axisLength > 0.0f) ? rot[1] / axisLength : rot[1];
		float z = (axisLength > 0.0f) ? rot[2] / axisLength : rot[2];
		// Uses the Rodrigues form: v·cos + (k×v)·sin + k·(k·v)·(1−cos). For a z axis, angle π/2
		// and vec (1, 0, 0): kc = 0, so the result is (0, 1, 0).
		float kc = (1 - c) * (x * vec[0] + y * vec[1] + z * vec[2]);
		float nx = x * kc + vec[0] * c + (y * vec[2] - z * vec[1]) * s;
		float ny = y * kc + vec[1] * c + (z * vec[0] - x * vec[2]) * s;
		float nz = z * kc + vec[2] * c + (x * vec[1] - y * vec[0]) * s;

		res[0] = nx;
		res[1] = ny;
		res[2] = nz;
	}

	public static void rotate(float[] Q1, float[] Q2, float res[]) {

		// Convert both rotations to quaternions, multiply them
		// and convert the product back to angle-axis
		// Angle-axis to quaternion first
		float Sa = (float) Math.sin(Q2[3]*0.5f);
		float Ca = (float) Math.cos(Q2[3]*0.5f);
		float[] As = Vec3f.normalizeCopy(Q2);
		Vec3f.multiply(As, Sa);

		// Compute Q1 quaternion
		float Sb = (float) Math.sin(Q1[3]*0.5f);
		float Cb = (float) Math.cos(Q1[3]*0.5f);
		float[] Bs = Vec3f.normalizeCopy(Q1);
		Vec3f.multiply(Bs, Sb);

		// Accumulate result
		float Cab = Ca * Cb - Vec3f.dot(As, Bs);
		// Writing Bs×As into res first, then adding the scaled axes, gives the vector part of Q1's
		// quaternion times Q2's.
		Vec3f.cross(Bs, As, res);
		res[0] += As[0] * Cb + Bs[0] * Ca;
		res[1] += As[1] * Cb + Bs[1] * Ca;
		res[2] += As[2] * Cb + Bs[2] * Ca;

		// Normalize and convert back to angle-axis
		float Sab = Vec3f.length(res);
		if (Sab > 0) {
			res[0] /= Sab;
			res[1] /= Sab;
			res[2] /= Sab;
			// Since Sab > 0, atan2 returns the half angle in (0, π), so the angle lies in (0, 2π).
			res[3] = 2.0f*(float) Math.atan2(Sab, Cab);
		} else {
			// No axis can be recovered, so the result is the Z axis with a zero angle.
			res[0] = res[1] = res[3] = 0.0f;
			res[2] = 1.0f;
		}
	}

	public static boolean equals(final float[] v1, final float[] v2) {
		return equals(v1, 0, v2, 0);
	}
	
	public static boolean equals(final float[] v1, final int offset1, final float[] v2, final int offset2) {
		// A difference below Float.MIN_VALUE, the smallest positive float, must be zero.
		// Components must therefore match exactly, and a NaN never matches.
		return (Math.abs(v1[offset1] - v2[offset2]) < Float.MIN_VALUE &&
				Math.abs(v1[offset1 + 1] - v2[offset2 + 1]) < Float.MIN_VALUE &&
				Math.abs(v1[offset1 + 2] - v2[offset2 +2 ]) < Float.MIN_VALUE &&
				Math.abs(v1[offset1 + 3] - v2[offset2 + 3]) < Float.MIN_VALUE);
	}

}
