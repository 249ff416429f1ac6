package com.milaren.util.geometry;

/**
 * A placement as a VRML Transform holds it: a point p maps to
 * position + center + rotation * (p - center). A part left null counts as zero (position,
 * center) or no rotation.
 */
public class CoordSys
{
	/**
	 * Zero position and center, no rotation. Copy it before changing a copy's parts.
	 */
	public static final CoordSys IDENTITY = new CoordSys(new Vector3f(), new Rotation());

	private Vector3f position;
	private Rotation rotation;
	private Vector3f center;

	public CoordSys()
	{
	}

	public CoordSys(Vector3f position, Rotation rotation)
	{
		this.position = position;
		this.rotation = rotation;
	}

	/**
	 * A deep copy.
	 */
	public CoordSys(CoordSys c)
	{
		this.position = c.position == null ? null : new Vector3f(c.position);
		this.rotation = c.rotation == null ? null : new Rotation(c.rotation);
		this.center = c.center == null ? null : new Vector3f(c.center);
	}

	public Vector3f getPosition()
	{
		return position;
	}

	public void setPosition(Vector3f position)
	{
		this.position = position;
	}

	public Rotation getRotation()
	{
		return rotation;
	}

	public void setRotation(Rotation rotation)
	{
		this.rotation = rotation;
	}

	public void setRotation(Matrix3f rotation)
	{
		this.rotation = rotation.toRotation();
	}

	public Vector3f getCenter()
	{
		return center;
	}

	public void setCenter(Vector3f center)
	{
		this.center = center;
	}

	private static Vector3f orZero(Vector3f v)
	{
		return v == null ? new Vector3f() : v;
	}

	private static Matrix3f matrix(Rotation r)
	{
		return r == null ? new Matrix3f() : new Matrix3f(r);
	}

	/**
	 * Sets this to the placement of child inside parent: the map p -> parent(child(p)). The
	 * result keeps child's center.
	 */
	public void xform(CoordSys parent, CoordSys child)
	{
		Matrix3f rp = matrix(parent.rotation);
		Matrix3f rq = matrix(child.rotation);
		Vector3f cp = orZero(parent.center);
		Vector3f cq = new Vector3f(orZero(child.center));

		// child(cq) = tq + cq; parent(y) = tp + cp + rp * (y - cp); position = parent(child(cq)) - cq
		Vector3f y = new Vector3f(orZero(child.position));
		y.x += cq.x - cp.x;
		y.y += cq.y - cp.y;
		y.z += cq.z - cp.z;
		Vector3f p = rp.transform(y);
		Vector3f tp = orZero(parent.position);
		p.x += tp.x + cp.x - cq.x;
		p.y += tp.y + cp.y - cq.y;
		p.z += tp.z + cp.z - cq.z;

		this.position = p;
		this.rotation = rp.mul(rq).toRotation();
		this.center = child.center == null ? null : cq;
	}

	@Override
	public String toString()
	{
		return "CoordSys[position=" + position + ", rotation=" + rotation + ", center=" + center + "]";
	}
}
