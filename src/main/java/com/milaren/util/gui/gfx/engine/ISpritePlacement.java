package com.milaren.util.gui.gfx.engine;

/**
 * Interface with basic Placement information
 * for ActionSprites
 */
public interface ISpritePlacement {
	/**
	 * Place the Sprite fixed on the left side of the button
	 */
	public static final int PLACEMENT_LEFT = 0;
	
	/**
	 * Center the Sprite to the button
	 */
	public static final int PLACEMENT_CENTER = 1;
	
	/**
	 * Place the Sprite fixed on the right side of the button
	 */
	public static final int PLACEMENT_RIGHT = 2;
	
	/**
	 * Place the Sprite at specific position (x,y) on the button
	 */
	public static final int PLACEMENT_XY = 3;
}
