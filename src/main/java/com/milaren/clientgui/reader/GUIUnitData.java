/*
 * Holds the parsed settings of one GUI unit (its type, layout, style reference, menus, panels,
 * tabs, panel selector table and extra data), which same-package reader code fills through the
 * setters and which is read back through the getters. The unit type is stored as an index into
 * UNITTYPE_NAMES, and the two static UNITTYPE methods convert between names and the UNITTYPE_
 * constants. resolveStyle passes style resolution on to the tabs, each panel and the inserter
 * menu. Some getters log and fall back when nothing was set, and the component translator is
 * created lazily.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.Table;
import com.milaren.util.StringUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GUIUnitData extends GUIProto {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.GUIUnitData");
	private String styleRef = null;
	private GUIInserterMenuData menuData;
	private Table panelSelector = null;
	private ComponentTranslatorData componentTranslatorData = null;
	private UnitLayoutData layout = null;
	private GUIComponentItemData itemshow = null;
	private MenuBarData textmenu = null;
	private ImageLayoutData imagelayoutdata = null;
	private boolean usetoamatcher=false;
	private TabsData tabs;
	/**
	 * Starts as an empty list so resolveStyle and getPanels work before setPanels is called.
	 */
	private List<PanelData> panels = Collections.emptyList();
	private MeasurementSettingsData measurementSettings;
	/**
	 * 0 means unset or unrecognized; each UNITTYPE_ constant below equals the index of its name in
	 * UNITTYPE_NAMES.
	 */
	private int unittype = 0;
	public final static int UNITTYPE_TABPANEL = 1;
	public final static int UNITTYPE_PICTURE = 2;
	public final static int UNITTYPE_CUSTOM = 3;
	public final static int UNITTYPE_SINGLEPANEL = 4;
	public final static int UNITTYPE_ROLLMENU = 5;
	public final static int UNITTYPE_3DVIEWER = 6;
	public final static int UNITTYPE_MENUBAR = 7;
	public final static int UNITTYPE_PICKEDPANEL = 8;
	public final static int UNITTYPE_MOUSEOVERPANEL = 9;
	public final static int UNITTYPE_STATUSINDICATOR = 10;
	public final static int UNITTYPE_TOOLBAR = 11;
	public final static int UNITTYPE_IMAGELAYOUT = 12;
	/**
	 * Order matters because each position must match the constant with that value, e.g. "menu"
	 * sits at 5 (UNITTYPE_ROLLMENU) and "status" at 10 (UNITTYPE_STATUSINDICATOR).
	 */
	private static final String[] UNITTYPE_NAMES = { "notset", "tabpanel", "picture", "custom", "singlepanel", "menu","3dviewer","menubar","pickedpanel","mouseoverpanel", "status", "toolbar", "imagelayout"};	
	/**
	 * Case-insensitive linear search that returns the matching index, so "Picture" gives 2; a null
	 * or unknown name matches nothing and yields 0 after logging.
	 */
	public static final int UNITTYPE(String type) {
		for(int i = 0; i < UNITTYPE_NAMES.length; i++) {
			if(UNITTYPE_NAMES[i].equalsIgnoreCase(type)) {
				return i;
			}
		}
		logger.error("Unrecognized type : {}",type);
		return 0;
	}
	/**
	 * Inverse of the name lookup: 1 gives "tabpanel", while any value below 0 or above 12 is
	 * logged and returns null.
	 */
	public static final String UNITTYPE(int type) {
		if(type >= 0 && type < UNITTYPE_NAMES.length)
			return UNITTYPE_NAMES[type];
		logger.error("out of bounds : {}",type);
		return null;
	}
	public GUIUnitData() {
		super(GuiProtoType.GUI_UNIT);
	}
	/**
	 * An unrecognized name stores 0, so getUnitType then reports the unset value.
	 */
	public void setUnitType(String type) {
		unittype=UNITTYPE(type);
		if(unittype==0) logger.error("unittype not recognized : {}",type);
		
	}
	public int getUnitType() {
		return unittype;
	}
	//proto accessor functions to styles
	public void setStyleRef(String id) {
		styleRef = id;
		
	}
	public String getStyleReference() {
		return styleRef;
	}
	@Override
	public boolean resolveStyle(StyleData sd) {
		if(tabs!=null) tabs.resolveStyle(sd);
		for(PanelData panel : panels){
			panel.resolveStyle(sd);
		}
		if(menuData!=null){
			menuData.resolveStyle(sd);
		}
		
		return true;
		
		
	}
	public void addMenu(GUIInserterMenuData md){
		menuData=md;
	}
	public GUIInserterMenuData getMenuData(){
		return menuData;
	}
	public void setPanelSelectorMatch(boolean usetoamatcher){
		this.usetoamatcher=usetoamatcher;
	}
	public boolean getPanelSelectorMatch(){
		return usetoamatcher;
}
	public void setComponentTranslatorData(ComponentTranslatorData ctData) {
		componentTranslatorData = ctData;
	}
	/**
	 * Never returns null: it creates an empty translator on first use and sets "self" as the
	 * default when none is set, which also changes an instance passed to
	 * setComponentTranslatorData.
	 */
	public ComponentTranslatorData getComponentTranslatorData() {
		if(componentTranslatorData == null) {
			componentTranslatorData = new ComponentTranslatorData();
		}
		if(componentTranslatorData.getDefault() == null) {
			componentTranslatorData.setDefault("self");
		}
		return componentTranslatorData;
			
	}
	public void setPanelSelector(Table table) {
		// A second table is reported as a model error but still replaces the first, so the last
		// one set wins.
		if(panelSelector != null) logger.error("MODEL ERROR - Multiple panelselector tables found. There can be only one. GuiUnit: {}",getID());
		panelSelector = table;
	}
	public Table getPanelSelector() {
		return panelSelector;
	}
	public static class MeasurementSettingsData {
		String unitconversionvarid;
		String visibleOnInit;
		
		public Collection<String> getVisibleGroups() {
			return StringUtils.toCollection(visibleOnInit);
		}
		
		public String getUnitconversionVarId() {
			return unitconversionvarid;
		}		
	}
	/**
	 * Position and size of a unit; x and y default to 0, and width and height default to -1.
	 */
	public static class UnitLayoutData{
		private final static int  DEFAULT_ZINDEX = 10;
		public final static int  DEFAULT_XPOS = 0;
		public final static int  DEFAULT_YPOS = 0;
		public final static int  DEFAULT_WIDTH = -1;
		public final static int  DEFAULT_HEIGHT =-1;
		public final static boolean DEFAULT_VISIBILITY = true;
		
		//TODO: zindex not used
		int xPosition = DEFAULT_XPOS;
		int yPosition = DEFAULT_YPOS;
		int height = DEFAULT_HEIGHT;
		int width = DEFAULT_WIDTH;
		public boolean visibility = DEFAULT_VISIBILITY;
		
		private Rectangle rectangle;
		
		/**
		 * Built from the fields on the first call and then cached, so later changes to the fields
		 * are not reflected; the Rectangle constructor skips the fields entirely.
		 */
		public Rectangle getRectangle(){
			if(rectangle == null){
				rectangle = new Rectangle(xPosition, yPosition, width, height);
			}
			return rectangle;
		}
		
		UnitLayoutData() {
		}
		
		public UnitLayoutData( Rectangle rec) {
			rectangle = rec;
		}
	
	}
	void addLayout(UnitLayoutData ld) {
		layout = ld;
	}
	/**
	 * Returns null, after logging, when no layout was added.
	 */
	public UnitLayoutData getLayoutData() {
		if(layout==null){
			logger.error("no layout found attached to guiunit : {}",this);
			return null;
		}
		return layout;
	}
	/**
	 * Without a layout this reports visible, the same value as DEFAULT_VISIBILITY.
	 */
	public boolean getLayoutVisibility() {
		if(layout==null){
			logger.error("no layout found attached to guiunit : {}",this);
			return true;
		}
		return layout.visibility;
	}
	public void setItemShow(GUIComponentItemData itemshow) {
		this.itemshow = itemshow;
	}
	public GUIComponentItemData getItemShowData() {
		return itemshow;
	}
	public void setTextMenu(MenuBarData tmd){
		textmenu = tmd;
	}
	public MenuBarData getMenuBar(){
		return textmenu;
	}
	private StatusIndicatorData statusshow = null;
	public void setStatusShowData(StatusIndicatorData statusshow) {
		this.statusshow = statusshow;
	}
	public StatusIndicatorData getStatusShowData() {
		return statusshow;
	}
	public ImageLayoutData getImageLayoutData() {
		return imagelayoutdata;
	}
	void setImageLayoutData(ImageLayoutData ilData){
		imagelayoutdata = ilData;
	}
	/**
	 * Keeps the given list itself and collects the ids of panels marked as init; more than one is
	 * only logged, and all panels stay in the list.
	 */
	public void setPanels(List<PanelData> panels) {
		this.panels = panels;
		List<String> initPanels = new ArrayList<String>();
		for(PanelData panel : panels){
			if(panel.isInit()){
				initPanels.add(panel.getID());
			}
		}
		if(initPanels.size() > 1) {
			logger.error("More than one initpanel found on unit {}: {}", getID(), initPanels);
		}
	}
	public List<PanelData> getPanels(){
		return panels;
	}
	public void setTabs(TabsData tabs) {
		this.tabs = tabs;
	}
	public TabsData getTabs() {
		return tabs;
	}
	
	public void setMeasurementSettings(MeasurementSettingsData settings) {
		measurementSettings = settings;
	}
	
	public MeasurementSettingsData getMeasurementSettings() {
		return measurementSettings;
	}
	private Dataset extradata;
	public void setExtraData(Dataset extraData) {
		this.extradata = extraData;
	}
	public Dataset getExtraData() {
		return extradata;
	}
}
