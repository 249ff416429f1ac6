/*
 * Holds the settings of an inserter menu proto of kind GUI_ROLLMENU. Its setters parse or store
 * values received as strings into mostly public fields. Sub-menus and menu effects are kept in
 * lists in the order they are added. resolveStyle replaces the stored border and header font
 * references with style objects and forwards the call to each sub-menu. For that reason, getBorder
 * and getHeaderFont give results only after resolveStyle has run. An optional extra dataset can be
 * attached separately.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.core.api.Dataset;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GUIInserterMenuData extends GUIProto {

	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	public static final String SCROLLSPEDD = "scrollspeed";

	/*
	 *  horizontal items aka. columns.
	 */
	public static final String HORIZONTALITEMS = "nrhorizontalitems";
	public static final String BGCOLOR = "backgroundcolor";
	public static final String MISSINGITEM_IMG = "missingitemgif";
	
	public static final String BORDERSTYLE = "borderstyle_reference";
	public static final String COMGFX_REFERENCE = "compgfxref";
	
	public static final String FREE_USE = "usefree";
	public static final String FREE_IMG = "freegif";
	public static final String FREE_PLACEMENT = "freeplacement";
	public static final String BUTTON_LOCATION = "buttonlocation";
	public static final String FREE_VARIABLE = "freevariable";
	
	public static final String HEADER_TEXT = "headertext";
	public static final String HEADER_TEXT_PLACEMENT = "headertextplacement";
	public static final String HEADER_FONT_REFERENCE = "headerfont_reference";

	public int menuWidth;
	public int menuHeight;
	public boolean useFreeButton = false;
	public String imgFreeButtom;
	public String imgMissingItem;
	public String headerText;
	public String headerTextPlacement;
	public String headerFontRef;
	
	public String freeplacement;
	public String freevar;
	public Color backgroundColor;
	
	public String buttonLocation;
	
	private String borderStyleRef;
	public String compGFXref;
	
	public int scrollSpeed;
	public byte nrHorizontalItems;
	
	public List<GUIInserterSubMenuData> subMenus = new ArrayList<GUIInserterSubMenuData>();

	List<MenuItemsEffect> menuEffects = new ArrayList<MenuItemsEffect>();

	public GUIInserterMenuData(String rollmenuID) {
		// The menu id is passed for both trailing GUIProto constructor arguments.
		super(GuiProtoType.GUI_ROLLMENU, rollmenuID, rollmenuID);
	}

	public void setScrollSpeed(String s) {
		// Integer.parseInt throws NumberFormatException on null or non-numeric text; this setter
		// and the numeric setters below have no fallback value.
		this.scrollSpeed =  Integer.parseInt(s);
	}

	public void setwidth(String s) {
		this.menuWidth = Integer.parseInt(s);
	}
	public void setHeight(String s) {
		this.menuHeight =Integer.parseInt(s);
	}
	public void setnrHorizontalItems(String s) {
		// The narrowing cast keeps only the low 8 bits, so "200" becomes -56 and "256" becomes 0.
		this.nrHorizontalItems = (byte)Integer.parseInt(s);
	}
	public void setBackgroundColors(Color color) {
		this.backgroundColor = color;
	}

	public void setHeaderText(String txt) {
		this.headerText =txt;
	}

	public void setHeaderFontRef(String ref) {
		this.headerFontRef = ref;
	}
	
	/**
	 * Each call replaces the single stored reference, so only the last call counts.
	 */
	public void addBorderRef(String ref) {
		borderStyleRef=ref;
	}
	public void setHeaderTextPlacement(String ref) {
		this.headerTextPlacement =ref;
	}

	public void setMissingItem(String s) {
		imgMissingItem =s;
	}
	
	public void setMenuUseFree(boolean b) {
		useFreeButton=b;
	}
	
	public void setMenuFreeButtom(String s) {
		imgFreeButtom=s;
	}
	
	public void setMenuFreePlacement(String s) {
		freeplacement =s;
	}

	public void setMenuFree(String s) {
		// Null is stored as an empty string, so freevar is never null after this setter has run.
		if(s==null)freevar="";
		else freevar =s;
	}
	
	public void setComponentGFX(String s) {
		compGFXref =s;
	}

	public void addSubMenu(GUIInserterSubMenuData d) {
		subMenus.add(d);
	}

	public Iterator<GUIInserterSubMenuData> getSubMenus() {
		return subMenus.iterator();
	}

	public void addEffects(MenuItemsEffect mie) {
		menuEffects.add(mie);
	}

	public Iterator<MenuItemsEffect> getMenuEffects() {
		return menuEffects.iterator();
	}
	
	private StyleBorderData styleBorderData;
	public StyleBorderData getBorder() { return styleBorderData;}

	private StyleFontData styleFontData;
	/**
	 * This requires resolveStyle to have run and found a font style; otherwise styleFontData is
	 * null and the call throws NullPointerException.
	 */
	public DFFont getHeaderFont() { return styleFontData.getFont(); }

	@Override
	public boolean resolveStyle(StyleData styleData) {
		// Each reference is looked up through StyleData.getStyle and cast to the expected style
		// class. A style of another class raises ClassCastException here.
		styleBorderData = (StyleBorderData)styleData.getStyle(borderStyleRef);
		styleFontData = (StyleFontData)styleData.getStyle(headerFontRef);
		
		// The sub-menus' return values are ignored, and this method returns true in every case.
		for(GUIInserterSubMenuData each : subMenus) 
			each.resolveStyle(styleData);
		
		return true;
	}

	/**
	 * This dataset is kept apart from the style and sub-menu data, and nothing in this class reads
	 * it.
	 */
	private Dataset extradata = null;
	public void setExtradata(Dataset dataset) {
		extradata = dataset;
	}
	public Dataset getExtradata() {
		return extradata;
	}
}
