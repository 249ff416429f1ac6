package com.milaren.util.geometry;

/**
 * A rotation as in VRML: an axis (the vector part, x y z) and an angle in radians around it,
 * right-handed. The default is no rotation: axis (0,0,1), angle 0.
 */
public class Rotation extends Vector3f
{
	public float angle;

	public Rotation()
	{
		super(0, 0, 1);
	}

	/**
	 * @param r axis x, y, z and the angle, as a VRML SFRotation holds them
	 */
	public Rotation(float[] r)
	{
		super(r[0], r[1], r[2]);
		this.angle = r[3];
	}

	public Rotation(Rotation r)
	{
		super(r.x, r.y, r.z);
		this.angle = r.angle;
	}

	/**
	 * @return the axis; it is this rotation's own vector, so changing it changes the rotation
	 */
	public Vector3f getAxis()
	{
		return this;
	}

	public float getAngle()
	{
		return angle;
	}

	/**
	 * @return x, y, z, angle
	 */
	public float[] toArray()
	{
		return new float[] { x, y, z, angle };
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ", " + angle + ")";
	}
}
