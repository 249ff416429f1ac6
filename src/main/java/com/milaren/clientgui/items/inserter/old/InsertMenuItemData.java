/*
 * Holds one insert-menu entry: the component id, its sort position exposed through IPos, the item
 * image, and its name and description texts. The Sprite fields start null and are public so other
 * code can fill them.
 */
package com.milaren.clientgui.items.inserter.old;

import com.milaren.util.IPos;
import com.milaren.util.gui.gfx.engine.Sprite;

import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertMenuItemData implements IPos{
    
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.inserter.InsertMenuItemData");
    
	public String id;
    public String name;
    public String description;
    
    public BufferedImage imgItem;
    public Sprite imgItemEnabled = null;
    public Sprite imgItemOff = null;
    public Sprite imgItemOn = null;
    public Sprite imgText, imgTextOver, imgTextDisabled;
	public Sprite imgDescription;
    /**
     * Set only by the constructor and read only by getPos.
     */
    private int pos = 0;

    
    public InsertMenuItemData(String id, int pos, BufferedImage imgItem,
    		                   String name, String description) {
        this.id = id;
        this.pos = pos;
        this.imgItem = imgItem;
        this.name = name;
        this.description = description;
    }

	@Override
	public int getPos() {
		return this.pos;
	}	
    
}
