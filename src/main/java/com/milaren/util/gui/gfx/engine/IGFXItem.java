package com.milaren.util.gui.gfx.engine;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Common contract for drawable items attached to an owner Component that repaints them.
 */
public interface IGFXItem {


	/**
	 * Implementation in order to make this component
	 * (graphic item) "repaintable" on the owner Component
	 */
	public void reDraw();
	
	/**
	 * Sets the owner Applet of this item
	 * @param component Component containing this item
	 */
	public void setComponent(Component component);
	
	/**
	 * Instructs this item to draw itself
	 * into the given MasterImage
	 * @param mi MasterImage to draw itself
	 */
	public void render(MasterImage mi);
	
	/**
	 * Instructs this item to draw itself
	 * into the given MasterImage at given place.
	 * mainly implemented by Areas
	 * @param mi - the MasterImage the given item should render
	 * @param draw - the place to render the item
	 * @return - the height of the rendered thing, handy for Areas
	 */
	public int render(MasterImage mi, Rectangle draw);
}
