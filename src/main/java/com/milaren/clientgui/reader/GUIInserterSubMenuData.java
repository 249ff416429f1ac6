/*
 * Describes one sub-menu of an inserter menu. The header, items reference, item table, position
 * and open-on-start flag are fixed in the constructor. Every appearance getter delegates to a
 * StyleSubMenuData that resolveStyle looks up by styleRef. Until that call, style is null and
 * those getters throw NullPointerException. GUIInserterMenuData.resolveStyle makes this call for
 * each of its sub-menus.
 */
package com.milaren.clientgui.reader;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;

public class GUIInserterSubMenuData extends GUIProto {
	public static final String HEADERTEXT = "headertext";
	public static final String STYLE_REFERENCE = "style_reference";
	public static final String POSITION = "position";
	public static final String ITEMS_REFERENCE= "itemsref";
	public static final String STAY_OPEN_ON_START ="stay_open_on_start";
	
	private StyleSubMenuData style;
	
	private final String header;
	private final String itemsRef;
	private final String styleRef;
	
	/**
	 * The placement of the subMenu.
	 */
	private final int pos; 
	private final boolean openOnStart;
	
	/**
	 * The map passed to the constructor is kept by reference, so later changes made through it
	 * show through getItemTable.
	 */
	private final Map<String, String> table;
	
	public GUIInserterSubMenuData(String id, String header, String itemsRef, String styleRef, int pos, boolean stayOpen, Map<String, String> table) {
		// The id is passed for both trailing GUIProto constructor arguments.
		super(GuiProtoType.GUI_SUBMENU, id, id);
		this.header = header;
		this.itemsRef = itemsRef;
		this.styleRef = styleRef;
		this.pos = pos;
		this.openOnStart = stayOpen;
		this.table = table;
	}
	
	/** Basic menu detail */
	public String getHeader() {
		return header;
	}
	public String getItemsRef() {
		return itemsRef;
	}
	public Map<String, String> getItemTable() {
		return table;
	}
	public int getPos() {
		return pos;
	}
	public boolean getOpenOnStart() {
		return openOnStart;
	}
	/**
	 * This getter and every one below it read from style, so resolveStyle must have run with a
	 * styleRef that StyleData can resolve.
	 */
	public String getItemTextPlacement() {
		return style.itemTextPlacement;
	}
	public String getItemPlacement() {
		return style.itemPlacement;
	}
	public String getHeaderTextPlacement() {
		return style.headerTextPlacement;
	}
	public String getButtonPlacement() {
		return style.buttonPlacement;
	}
	public Font getItemsFont() {
		return style.getItemsFont();
	}
	public Color getItemsFontColor() {
		return style.getItemsFontColor();
	}
	public Font getHeaderFont() {
		return style.getHeaderFont();
	}
	public Color getHeaderFontColor() {
		return style.getHeaderFontColor();
	}
	public Font getDescriptionFont() {
		return style.getDescriptionFont();
	}
	public Color getDescriptionFontColor() {
		return style.getDescriptionFontColor();
	}
	public String getOpenGIF() {
		return style.openIMG;
	}
	public String getCloseGIF() {
		return style.closeIMG;
	}
	public String getRightbgGIF() {
		return style.rightItembgIMG;
	}
	public String getLeftbgGIF() {
		return style.leftItembgIMG;
	}
	public String getMiddelbgIMG() {
		return style.middleItembgIMG;
	}
	public String getSeperatorIMG() {
		return style.seperatorIMG;
	}
	public String getTopIMG() {
		return style.topIMG;
	}

	/**
	 * @see com.milaren.clientgui.reader.GUIProto#resolveStyle(com.milaren.clientgui.reader.StyleData)
	 */
	@Override
	public boolean resolveStyle(StyleData styleData) {
		// Each call replaces the previous style. The cast fails with ClassCastException if the
		// referenced style is not a StyleSubMenuData, and the method returns true on every normal
		// return.
		style = (StyleSubMenuData)styleData.getStyle(styleRef);
		
		return true;
	}
}
