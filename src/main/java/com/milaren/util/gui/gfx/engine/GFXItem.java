package com.milaren.util.gui.gfx.engine;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Base graphic item holding an owner component, a finished imgFrame, a size and a drawing origin.
 * Both render methods do nothing by default.
 */
public abstract class GFXItem implements IGFXItem {
	protected Component ownerApplet;
	public MasterImage imgFrame;
	public int height;
	public int width;
	public int startX;
	public int startY;
	/* (non-Javadoc)
	 * @see com.milaren.util.gui.gfx.engine.IGFXItem#reDraw()
	 */
	public final void reDraw() {
		// Needs an owner. After setComponent(null), as Frame.cleanUp does, this throws
		// NullPointerException.
		ownerApplet.repaint();
	}

	/* (non-Javadoc)
	 * @see com.milaren.util.gui.gfx.engine.IGFXItem#setComponent(java.awt.Component)
	 */
	public final void setComponent(Component component) {
		ownerApplet = component;
	}

	/**
	 * Returns the ownerApplet.
	 * @return Component
	 */
	public final Component getApplet() {
		return ownerApplet;
	}

	public MasterImage getMasterImage(){
		return imgFrame;
	}
	/**
	 * Returns the height.
	 * @return int
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * Returns the width.
	 * @return int
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * Sets the height.
	 * @param height The height to set
	 */
	public final void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Sets the width.
	 * @param width The width to set
	 */
	public final void setWidth(int width) {
		this.width = width;
	}

	/* (non-Javadoc)
	 * @see com.milaren.util.gui.gfx.engine.IGFXItem#render(com.milaren.util.gui.gfx.engine.MasterImage)
	 */
	public void render(MasterImage mi) {
	}

	/* (non-Javadoc)
	 * @see com.milaren.util.gui.gfx.engine.IGFXItem#render(com.milaren.util.gui.gfx.engine.MasterImage, java.awt.Rectangle)
	 */
	public int render(MasterImage mi, Rectangle draw) {
		// Draws nothing and reports height 0 unless a subclass overrides it.
		return 0;
	}

}
