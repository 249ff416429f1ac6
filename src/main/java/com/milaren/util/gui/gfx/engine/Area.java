/*
 * Base for drawing regions: it records the owner component, which subclasses use to create images,
 * and the rectangle the region occupies.
 */
package com.milaren.util.gui.gfx.engine;

import java.awt.Component;
import java.awt.Rectangle;

public abstract class Area extends GFXItem {
	public Rectangle recArea;
	public Area(Component owner, Rectangle _recArea){
		super();
		this.ownerApplet=owner;
		this.recArea=_recArea;
	}
}
