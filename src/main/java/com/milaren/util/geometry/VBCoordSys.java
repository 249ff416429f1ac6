package com.milaren.util.geometry;

/**
 * A placement in the environment's coordinates, as plugs and the visual debug helpers hold it.
 */
public class VBCoordSys extends CoordSys
{
	public VBCoordSys()
	{
		super(new Vector3f(), new Rotation());
	}

	/**
	 * Sets the starting position (a copy of pos).
	 */
	public void initPosition(Vector3f pos)
	{
		setPosition(new Vector3f(pos));
	}
}
