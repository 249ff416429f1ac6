package com.milaren.core;

import com.milaren.util.geometry.Vector3f;

/**
 * Something the user can move and turn in the world: a free component or a measurement.
 */
public interface Movable {

	/** directions of a one step move */
	public final static int MOVEUP = 1;
	public final static int MOVEDOWN = 2;
	public final static int MOVELEFT = 3;
	public final static int MOVERIGHT = 4;
	public final static int MOVEFRONT = 5;
	public final static int MOVEBACK = 6;

	/**
	 * @return false if it is locked in place
	 */
	public boolean canMove();

	/**
	 * @return the position x, y, z in world coordinates (a new array)
	 */
	public float[] getWorldPosition();

	/**
	 * Moves by the given x, y, z.
	 * 
	 * @return true if it was moved
	 */
	public boolean move(float[] relative);

	/**
	 * Turns by the given rotation (axis x, y, z and angle).
	 * 
	 * @return true if it was turned
	 */
	public boolean turn(float[] relative);

	/**
	 * Moves to the given world position.
	 */
	public void place(Vector3f position);
}
