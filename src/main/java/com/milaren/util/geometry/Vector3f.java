package com.milaren.util.geometry;

/**
 * A point or direction in 3D space; the operations change this vector in place.
 */
public class Vector3f
{
	public float x;
	public float y;
	public float z;

	public Vector3f()
	{
	}

	public Vector3f(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * @param v at least three values: x, y, z
	 */
	public Vector3f(float[] v)
	{
		this(v[0], v[1], v[2]);
	}

	public Vector3f(Vector3f v)
	{
		this(v.x, v.y, v.z);
	}

	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3f v)
	{
		set(v.x, v.y, v.z);
	}

	/**
	 * this = this - v
	 */
	public void subThis(Vector3f v)
	{
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	/**
	 * Scales this vector by s.
	 */
	public void mul(float s)
	{
		x *= s;
		y *= s;
		z *= s;
	}

	public float dot(Vector3f v)
	{
		return x * v.x + y * v.y + z * v.z;
	}

	public float length()
	{
		return (float) Math.sqrt(dot(this));
	}

	/**
	 * Scales this vector to length 1; a zero vector stays zero.
	 */
	public void unit()
	{
		float len = length();
		if (len > 0) {
			x /= len;
			y /= len;
			z /= len;
		}
	}

	public float[] toFloatArray()
	{
		return new float[] { x, y, z };
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
