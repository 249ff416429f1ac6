/*
 * Gathers what one submenu needs in order to be drawn. The constructor loads images through
 * GUIController and copies the header text, open-on-start flag, position, colours and fonts from
 * the configuration. It also parses four placement strings into SpritePlacement objects. Each
 * string must give two comma-separated parameters, or the error is logged and that placement stays
 * null. getPos exposes the configured position, which is used to order submenus.
 */
package com.milaren.clientgui.items.inserter.old;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.GUIInserterSubMenuData;
import com.milaren.util.IPos;
import com.milaren.util.ParamParser;
import com.milaren.util.gui.gfx.engine.SpritePlacement;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InsertSubMenuData implements IPos {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.inserter.InsertSubMenuData");
	
	/**
	 * The array passed in is kept as is, not copied; InsertMenuFactory passes it already sorted by
	 * position.
	 */
	public InsertMenuItemData[] items;
	public BufferedImage imgTop;
    public BufferedImage imgItemBackgroundM;
    public BufferedImage imgItemBackgroundL;
    public BufferedImage imgItemBackgroundR;
    public BufferedImage imgMenuSeperator;	
    public BufferedImage imgSubMenuOpen;	
    public BufferedImage imgSubMenuClose;

    public String name; // text name of submenu displayed
    public int pos = 0;
    
    public SpritePlacement iconTextPlacement, topTextPlacement,
    	iconPlacement, openClosePlacement ;
    
    /**
     * Decided once for the whole menu by InsertMenuFactory, from whether the button location is
     * "top".
     */
    public boolean openCloseTop;
       
    public Color itemColor, subMenuTextColor, descriptionColor ;    //Selects what color is the font of the text
    public Font itemFont, subMenufont, descriptionFont ;   //Selects what font should be used when print text on items
    
    public boolean openOnStart;

	public InsertSubMenuData(InsertMenuItemData[] items, boolean openCloseTop,
			GUIInserterSubMenuData subdata, GUIController guiController) {

		this.items = items;
		this.openCloseTop = openCloseTop;
		
		// Each image is fetched by the name the configuration gives; nothing here checks whether
		// the lookup found one.
		imgTop = guiController.getImage(subdata.getTopIMG());
		imgMenuSeperator = guiController.getImage(subdata.getSeperatorIMG());

		imgItemBackgroundL = guiController.getImage(subdata.getLeftbgGIF());
		imgItemBackgroundM = guiController.getImage(subdata.getMiddelbgIMG());		
		imgItemBackgroundR = guiController.getImage(subdata.getRightbgGIF());

		imgSubMenuClose = guiController.getImage(subdata.getCloseGIF());
		imgSubMenuOpen = guiController.getImage(subdata.getOpenGIF());

		name = subdata.getHeader();
		openOnStart = subdata.getOpenOnStart();
			
		// twoParam is reused for all four placements; each parse replaces the previous result
		// before it is checked.
		String[] twoParam = null;
		
		twoParam = ParamParser.parseParamString(subdata.getItemPlacement(), ",", 2);
		// translate runs only after a successful parse, so a malformed string leaves the field
		// null instead of failing here.
		if(twoParam != null){
			iconPlacement = SpritePlacement.translate(twoParam);
		}else{
			logger.error("Item placement param are wrong : {}",subdata.getItemPlacement() );
		}
		
		twoParam = ParamParser.parseParamString(subdata.getItemTextPlacement(), ",", 2);
		if(twoParam != null){
			iconTextPlacement = SpritePlacement.translate(twoParam);
		}else{
			logger.error("Item text placement param are wrong : {}",subdata.getItemTextPlacement());
		}
		
		twoParam = ParamParser.parseParamString(subdata.getHeaderTextPlacement(), ",", 2);
		if(twoParam != null){
			topTextPlacement = SpritePlacement.translate(twoParam);
		}else{
			logger.error("Header text placement param are wrong : {}",subdata.getHeaderTextPlacement());
		}
		
		twoParam = ParamParser.parseParamString(subdata.getButtonPlacement(), ",", 2);
		if(twoParam != null){
			openClosePlacement = SpritePlacement.translate(twoParam);
		}else{
			logger.error("Button text placement param are wrong : {}",subdata.getButtonPlacement());
		}
		
		pos = subdata.getPos();
		
		itemColor = subdata.getItemsFontColor();
		subMenuTextColor = subdata.getHeaderFontColor();
		descriptionColor = subdata.getDescriptionFontColor();
			
		itemFont =  subdata.getItemsFont();
		subMenufont =  subdata.getHeaderFont(); 
		descriptionFont = subdata.getDescriptionFont();
	}
	            
	@Override
	public int getPos() {
		 return pos;
	}

}
