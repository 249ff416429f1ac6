package com.milaren.util.geometry;

/**
 * A 3x3 rotation matrix, row major; new Matrix3f() is the identity.
 */
public class Matrix3f
{
	final float[][] m = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };

	public Matrix3f()
	{
	}

	/**
	 * The matrix of an axis-angle rotation (Rodrigues); a zero axis gives the identity.
	 */
	public Matrix3f(Rotation r)
	{
		double len = Math.sqrt(r.x * r.x + r.y * r.y + r.z * r.z);
		if (len == 0)
			return;
		double x = r.x / len, y = r.y / len, z = r.z / len;
		double c = Math.cos(r.angle), s = Math.sin(r.angle), t = 1 - c;
		m[0][0] = (float) (t * x * x + c);
		m[0][1] = (float) (t * x * y - s * z);
		m[0][2] = (float) (t * x * z + s * y);
		m[1][0] = (float) (t * x * y + s * z);
		m[1][1] = (float) (t * y * y + c);
		m[1][2] = (float) (t * y * z - s * x);
		m[2][0] = (float) (t * x * z - s * y);
		m[2][1] = (float) (t * y * z + s * x);
		m[2][2] = (float) (t * z * z + c);
	}

	/**
	 * @return this * other (other is applied first)
	 */
	Matrix3f mul(Matrix3f other)
	{
		Matrix3f res = new Matrix3f();
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				res.m[i][j] = m[i][0] * other.m[0][j] + m[i][1] * other.m[1][j] + m[i][2] * other.m[2][j];
		return res;
	}

	/**
	 * @return a new vector: this * v
	 */
	Vector3f transform(Vector3f v)
	{
		return new Vector3f(
				m[0][0] * v.x + m[0][1] * v.y + m[0][2] * v.z,
				m[1][0] * v.x + m[1][1] * v.y + m[1][2] * v.z,
				m[2][0] * v.x + m[2][1] * v.y + m[2][2] * v.z);
	}

	/**
	 * @return the same rotation as axis and angle (angle in [0, pi])
	 */
	public Rotation toRotation()
	{
		double cos = (m[0][0] + m[1][1] + m[2][2] - 1) / 2;
		cos = Math.max(-1, Math.min(1, cos));
		double angle = Math.acos(cos);
		Rotation r = new Rotation();
		if (angle < 1e-6)
			return r;
		double x, y, z;
		if (Math.PI - angle > 1e-3) {
			x = m[2][1] - m[1][2];
			y = m[0][2] - m[2][0];
			z = m[1][0] - m[0][1];
		} else {
			// Near a half turn the antisymmetric part vanishes; the axis comes from the diagonal.
			x = Math.sqrt(Math.max(0, (m[0][0] + 1) / 2));
			y = Math.sqrt(Math.max(0, (m[1][1] + 1) / 2));
			z = Math.sqrt(Math.max(0, (m[2][2] + 1) / 2));
			if (x >= y && x >= z) {
				y = Math.copySign(y, m[0][1]);
				z = Math.copySign(z, m[0][2]);
			} else if (y >= z) {
				x = Math.copySign(x, m[0][1]);
				z = Math.copySign(z, m[1][2]);
			} else {
				x = Math.copySign(x, m[0][2]);
				y = Math.copySign(y, m[1][2]);
			}
		}
		double len = Math.sqrt(x * x + y * y + z * z);
		r.set((float) (x / len), (float) (y / len), (float) (z / len));
		r.angle = (float) angle;
		return r;
	}
}
