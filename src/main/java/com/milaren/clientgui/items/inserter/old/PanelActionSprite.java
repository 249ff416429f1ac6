package com.milaren.clientgui.items.inserter.old;

import com.milaren.util.gui.gfx.engine.ActionSprite;
import com.milaren.util.gui.gfx.engine.Sprite;

import java.awt.Rectangle;

/**
 * Action sprite that also holds the text sprites for its normal, mouse-over and disabled looks.
 */
public class PanelActionSprite extends ActionSprite {

	public Sprite mouseoverdesc; // the "button" at the bottom with text.
	public Sprite sprTextToBlit; // The sprite of the text to blit on the mouseoverdesc sprite.
	public Sprite normaltext;
	public Sprite mouseovertext;
  public Sprite desabledtext;
  public Rectangle textArea;

	@Override
	public void cleanUp() {
		// Every sprite is optional, so each one is checked before it is released. The parent is
		// cleaned last, after the fields it may still refer to.
		if( mouseoverdesc!=null ) mouseoverdesc.cleanUp();
		if( sprTextToBlit!=null ) sprTextToBlit.cleanUp();
		if( normaltext!=null ) normaltext.cleanUp();
		if( mouseovertext!=null ) mouseovertext.cleanUp();
		if( desabledtext!=null ) desabledtext.cleanUp();
		textArea = null;
		super.cleanUp();
	}

}
