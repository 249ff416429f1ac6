package com.milaren.clientgui.reader;

import com.milaren.util.debug.DebugController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel definition read from the GUI model: panel type, tab placement, style reference, lock,
 * selection mode, and the child items and panels. Styles are applied later by resolveStyle.
 */
public class PanelData extends GUIProto {
    private static final Logger logger = LoggerFactory.getLogger(PanelData.class.getName());

    static final String PARAMETER_PANELTYPE="paneltype";
    static final String PARAMETER_ID="id";
    static final String PARAMETER_NAME="name";
    static final String PARAMETER_TOA="toa";
    static final String PARAMETER_SHOW_ON_TOA="showOnTOA";
    static final String PARAMETER_STYLE_REF="style_reference";
    static final String PARAMETER_TAB_NAME="tab";
    static final String PARAMETER_SHOW_ALWAYS="showAlways";
    static final String PARAMETER_ISINIT="isInit";
    static final String PARAMETER_LOCK="lock";
    static final String PARAMETER_INITPANEL="false";
    
    static final String PARAMETER_SELECTIONMODE="selectionmode";
    private PanelType paneltype;

    public static enum PanelType {
        CUSTOM, MULTI, XYPANEL, FLOWPANEL;
        
        /**
         * Matching ignores case, so "xypanel" and "XYPanel" both give XYPANEL. An unknown name is
         * logged and gives null, and a null value throws NullPointerException at toUpperCase.
         */
        public static PanelType parse(String value) {
            try {
                return PanelType.valueOf(value.toUpperCase());
            }
            catch(IllegalArgumentException e) {
                logger.warn("Unknown type {}", value);
                return null;
            }
        }
    }
    
    public static enum SelectionMode {
        SINGLE("single",false),
        MULTI("multi",true),
        BOTH("both",true);
        
        final String value;
        final boolean multiselection;
        private SelectionMode(String value, boolean ms) {
            this.value = value;
            this.multiselection = ms;
        }
        
        public boolean isEligibleForMultiSelection() {
            return multiselection;
        }
        
        /**
         * Matching ignores case against each mode's value string. An unknown or null value is
         * logged and gives null, so callers must cope with a null mode.
         */
        public static SelectionMode parse(String value) { 
            for (SelectionMode mode : values()) {
                if (mode.value.equalsIgnoreCase(value)) {
                    return mode;
                }
            }

            logger.warn("Unknown SelectionMode value {}", value);
            return null;
        }
    }
    
    /**
     *  The id of the tab in which this panel is located.
     */
    private String tabid = null;
    /**
     * The tab on which this panel is located.
     */
    private String tabName = null;
    /**
     * If true this panel will be shown in all tabs on the palette on which it is inserted. 
     * The panel is then visible independently of what other tab is chosen.
     */
    private boolean showAlways = false;
    /**
     * True if this is the panel that is visible when a plane is loaded.
     */
    private boolean initPanel = false;
    /**
     * An optional border of this panel. If the border is set the prototype is used otherwise no border is rendered.
     */
    private BorderData borderData = null;
    /** 
     * The tabs structure added to the panel to create a tabs panel.
     */
    private TabsData tabs = null;
    /** 
     * The id of the style reference used to find the style to use.
     */
    private String panelStyleRef = null;    
    /**
     * The style for this panel.
     */
    private StylePanelData panelStyle = null;
    /**
     * The lock that locks this panel. I.e. the condition to make this panel visible.
     */
    private String lock;
    /**
     * The toa that this panel is associated with.
     */
    private String toa;
    /**
     * Selection mode of this panel (single, multi, both)
     */
    private SelectionMode selectionMode = SelectionMode.BOTH;
    
    
    /**
     * The items added to this panel
     */
    private final List<GUIItemData> items = new ArrayList<GUIItemData>();
    
    
    /**
     * The panels added to this panel
     */
    private List<PanelData> panels = new ArrayList<PanelData>();

    public PanelData() {
        super(GuiProtoType.GUI_PANEL);
       
    }
    
    /**
     * Sets if this is an init panel.
     * An init panel will be the one visible when loading a plane.
     * 
     * @param flag
     */
    public void setIsInit(boolean flag){
        this.initPanel = flag;
    }
    /**
     * Returns true if this is the initial panel that shall be
     * visible when a plane is loaded.
     * 
     * @return
     */
    public boolean isInit(){
        return initPanel;
    }
    
    
    /**
     * An unrecognised type string leaves paneltype null, and a null type later makes the switch in
     * wrongStyle throw NullPointerException.
     */
    public void setPanelType(String type) {
    	this.paneltype = PanelType.parse(type);
    }
    
    /**
     * Returns the type of this panel.
     * @return
     */
    public PanelType getPanelType() {
        return paneltype;
    }
  
    /**
     * Sets the tab name on this panel.
     * 
     * @param tabname
     */
    public void setTabName(String tabname){
        this.tabName = tabname;
    }
    /**
     * returns the tab name on this panel.
     * @return
     */
    public String getTabName() {
        return tabName;
    }
    /**
     * Only valid after resolveStyle has set panelStyle; calling it earlier throws
     * NullPointerException.
     */
    public StyleFlowPanelData getPositionData() {
        return panelStyle.getStyleFlowPanelData();
    }
    
    /**
     * Sets the id of the tab in which this panel is located.
     * @param id
     */
    public void setTabId(String id){
        this.tabid = id;
    }
    /**
     * Returns the id of the tab that this panel is located in.
     * @return
     */
    public String getTabId(){
        // Falls back to the tab name when no tab id was set, so a panel given only a tab name
        // still reports a tab id.
        return tabid == null ? tabName : tabid;
    }
    
    /**
     * Set flag that indicates if this panel should always
     * be shown.
     * @param show
     */
    public void setShowAlways(boolean show){
        this.showAlways = show;
    }
    /**
     * Returns the show always flag.
     * @return
     */
    public boolean getShowAlways() {
        return showAlways;
    }
    
    
    /**
     * Sets the tabs object for this panel.
     * @param tabs
     */
    public void setTabs(TabsData tabs) {
        this.tabs = tabs;
    }
    
    /**
     * Returns a possible tabs object associated to 
     * this panel.
     * @return
     */
    public TabsData getTabs() {
        return this.tabs;
    }
    
    public void setPanelStyleId(String panelStyleRef) {
        this.panelStyleRef = panelStyleRef;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getLock() {
        return lock;
    }
    
    
    /**
     * The order matters: panelStyle must be resolved before the item loop, because each item gets
     * its default background from getBGColor(), which reads panelStyle. A missing or mismatched
     * style returns false before any items, tabs or child panels are resolved. A failing item is
     * only logged and does not change the result.
     */
    @Override
    public boolean resolveStyle(StyleData styleData) {
      GUIItemData item = null;
      boolean ok = false;
      
      if(borderData != null) {
          borderData.resolveStyle(styleData);      
      }
      
      panelStyle = (StylePanelData) styleData.getStyle(panelStyleRef);
      if(panelStyle==null) {
          logger.error("Could not locate the style for the panel " + getID() +", styleid is " + panelStyleRef);
          return false;
      }
      
      // Checks that the resolved style's kind matches this panel's type, for example an XYPANEL
      // needs an xy style.
      if(wrongStyle(panelStyle)) {
          return false;
      }
      

      for (GUIItemData x:getItems()){
        item = x;
        
        item.setDefaultBgColor(getBGColor());
        ok = item.resolveStyle(styleData);
        if(!ok) {
            if(item.didEncounterWrongFormat()) {
                logger.warn(String.format("wrong style on item '%s' on panel '%s'.",
                        item.getID(),
                        this.getID()));
            } else {
                logger.error(String.format("wrong style on item '%s' on panel '%s'.",
                        item.getID(),
                        this.getID()));      
            } 
        }
      }
      if (tabs != null) {
          tabs.resolveStyle(styleData);
      }
      
      // Child panels are resolved recursively, and their results are ignored.
      for (PanelData panel : getPanels()) {
    	  panel.resolveStyle(styleData);
      }

      return true;
    }

    /**
     * Returns true when the style kind does not fit the panel type. Only XYPANEL and FLOWPANEL are
     * checked; CUSTOM and MULTI accept any style. The switch throws NullPointerException if the
     * panel type was never parsed.
     */
    private boolean wrongStyle(StylePanelData style) {
        boolean result = false;
        int stylePanelType = style.getPanelType();
        PanelType thisType = this.getPanelType();
        switch(thisType) {
            case XYPANEL : {
                // 1 is the xy panel style type
                if(stylePanelType != StylePanelData.TYPE_XYPANEL) {
                    result = true;
                }
                break;
            }
            case FLOWPANEL : {
                // 2 is the flow panel style type
                if(stylePanelType != StylePanelData.TYPE_FLOWPANEL) {
                    result = true;
                }
                break;
            }
            default:
                break;
        }

        if (result) {
            logger.error("The panel, id= " + getID() +", has a wrong type of panelstyle reference. The style must be a " + thisType + " style. n" +
                         "\t\tTo correct the error change the style_ref attribute on the panel to point at the correct style.");
        }

        return result;
    }

    /**
     * Sets the toa for this panel.
     * @param toa
     */
    public void setTOA(String toa){
        this.toa = toa;
    }

    /**
     * Returns the toa for this panel.
     * @return
     */
    public String getTOA(){
        return toa;
    }
    
    public Iterable<GUIItemData> getItems() {
        return items;
    }
    
    
    /**
     * Items given to a MULTI panel are logged and dropped. A panel whose type is still null
     * accepts items and skips the flow position check. The panel lock is copied to the item only
     * when a lock is set.
     */
    void addItem(GUIItemData item) {
      if(paneltype == PanelType.MULTI) {
          logger.error("MODEL ERROR - Items can only be added to paneltype=PANEL. Panel '{}' has type {}",
                  getID(),
                  paneltype);
          return;
      }
      if(paneltype == PanelType.FLOWPANEL) {
          checkForPosition(item);
      }
      
      if(getLock() != null) {
          item.setPanelLock(getLock());
      }


      items.add(item);
    }
    
    /**
     * Recurses into item groups so that every leaf item is checked. A position order of -1 means
     * the position attribute is missing, and it is only logged; the item is still added.
     */
    private void checkForPosition(GUIItemData item) {
        if(item instanceof ItemGroupData) {
            ItemGroupData group = (ItemGroupData)item;
            for(GUIItemData child : group.getChildItems()) {
                checkForPosition(child);
            }
            return;
        }
        int pos = item.getPositionOrder();
        if(pos == -1) {
            logger.error(DebugController.MODEL,"The item '{}' is placed on the flow panel '{}' but is missing the position attribute",
                    item.getID(),
                    this.getID());
        }
        
    }

    public int getItemCount(){
        return items.size();
    }
    /**
     * Returns null instead of throwing when the index is outside 0..size-1.
     */
    public GUIItemData getItem(int i){
        if (i<0 || i >= items.size())
            return null;
        return items.get(i);
    }
    
    /**
     * Sets the border that will be rendered around this panel.
     * @param dataObject
     */
    public void setBorder(BorderData dataObject) {
      borderData = dataObject;    
    }
    
    /**
     * Returns the border that will be rendered around this panel if any.
     * @return
     */
    public BorderData getBorder() {
      return borderData;
    }
    
    /**
     * Returns the list of panels added to this panel.
     * @return
     */
    public List<PanelData> getPanels() {
        return panels;
    }

    /**
     * These two read panelStyle, so they throw NullPointerException until resolveStyle has
     * succeeded.
     */
    public String getBackgroundImageId(){
        return panelStyle.getBgImage();
    }
    
    public Color getBGColor(){
        
        return panelStyle.getBgColor();
    }

    
    private LockHolder behaviours = null;
    /**
     * Keeps track of the behaviours attached to this panel.
     * @param locker
     */
    void setBehaviours(LockHolder locker) {
      behaviours = locker;
    }
    
    public LockHolder getBehaviours() {
      return behaviours;
    }

    /**
     * Stores the list given by the caller rather than a copy. More than one init panel is reported
     * but still accepted.
     */
    public void setPanels(List<PanelData> panels) {
        this.panels = panels;
        List<String> initPanels = new ArrayList<String>();
        
        for(PanelData panel : panels) {
            if(panel.isInit()) {
                initPanels.add(panel.getID());
            }
        }
        if(initPanels.size() > 1) {
            logger.error("More than one initpanel found on panel {}: {}",
                    this.getID(),
                    initPanels);
        }
        
    }
    
    /**
     * Returns the selection mode of this panel.
     * @return
     */
    public SelectionMode getSelectionMode() {
        return selectionMode;
    }
    
    /**
     * Sets the selection mode for this panel.
     * @param mode
     */
    void setSelectionMode(SelectionMode mode) {
        selectionMode = mode;
    }
}
