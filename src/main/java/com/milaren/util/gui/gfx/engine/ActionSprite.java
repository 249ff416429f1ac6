/*
 * Bundles the sprites for a clickable item's states with its disabled and hover flags, area and
 * placement. cleanUp releases each non-null sprite and then nulls the placement and the area, so
 * the area must not be read afterwards.
 */
package com.milaren.util.gui.gfx.engine;

import java.awt.Rectangle;

public class ActionSprite implements ISpritePlacement {
	public String id;
	public Sprite normal;
	public Sprite disabled;
	public Sprite mouseover;
	public Sprite mousepressed;
	public Sprite mouserelease;
	public Sprite sprToBlit;
	public boolean bDisabled=false;
	public boolean bMouseOver=false;
	public Rectangle myArea=new Rectangle();
	public SpritePlacement myPlacement;
	
	public void cleanUp(){
		if(mouseover!=null)mouseover.cleanUp();
		if(normal!=null)normal.cleanUp();
		if(disabled!=null)disabled.cleanUp();
		if(mousepressed!=null)mousepressed.cleanUp();
		if(mouserelease!=null)mouserelease.cleanUp();
		if(sprToBlit!=null)sprToBlit.cleanUp();
		myPlacement=null;
		myArea=null;
	}
}
