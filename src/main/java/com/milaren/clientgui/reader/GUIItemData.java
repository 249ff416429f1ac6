/*
 * Holds one GUI item's settings as read from tag parameters (item type, text, variable ids, lock,
 * tab index, position, images, child protos) and ties them to a StyleItemData found through its
 * style reference. resolveStyle must run before the size, design, item space and state-shower
 * getters, since those read the resolved style directly. The font, colour and transparency getters
 * fall back to defaults instead. Position strings go through setPosition, which turns each axis
 * into either an alignment keyword or an integer coordinate stored in placement. That coordinate
 * is read back directly or through LayoutData.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.core.api.Dataset;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.ProtoId;
import com.milaren.util.debug.DebugController;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GUIItemData extends GUIProto implements FunctionalGUI {

	private static final Logger logger = LoggerFactory.getLogger(GUIItemData.class.getName());
	/**
	 * Keys of tag parameters for an item; GUILayout.Builder also reads PARAMETER_ID, WIDTH and
	 * HEIGTH from its own tag with these names.
	 */
	public static final String PARAMETER_ID = "id";
	public static final String PARAMETER_NAME = "name";
	public static final String PARAMETER_TYPE = "itemtype";
	public static final String PARAMETER_POSITION = "position";
	public static final String PARAMETER_STYLE_REF = "style_reference";
	public static final String PARAMETER_POSITION_Y = "yPosition";
	public static final String PARAMETER_POSITION_X = "xPosition";
	public static final String PARAMETER_TEXT = "text";
	public static final String PARAMETER_EDITABLE = "editable";
	public static final String PARAMETER_VARID = "varid";
	public static final String PARAMETER_PREFERRED_VARID = "preferredvarid";
	public static final String PARAMETER_LOCK_ID = "lock";
	public static final String PARAMETER_DESIGN = "design";
	public static final String PARAMETER_EXPORTER_ID = "exporter_id";
	public static final String PARAMETER_FILE_LOCATION = "location";
	public static final String PARAMETER_PATH = "path";
	public static final String PARAMETER_CUSTOM = "custom";
	public static final String PARAMETER_PLACEMENT = "placement";
	public static final String PARAMETER_TABINDEX = "tabindex";
	public static final String PARAMETER_ROLEPATH = "rolepath";
	public static final String PARAMETER_GUIFUNCTION = "guifunction";
	public static final String PARAMETER_VALUE_STYLE_ID = "unitconversionvarid";
	public static final String PARAMETER_SHOW_ILLEGALS = "showIllegals";
	public static final String PARAMETER_SELECT_ILLEGALS = "selectIllegals";
	public static final String PARAMETER_MAXROWS = "maxrows";
	public static final String WIDTH = "width";
	public static final String HEIGTH = "height";
	private String styleRef = null;
	private String varid = null;
	private String preferredvarid = null;
	private String text = null;
	private String toa = null;
	private int positionOrder = -1;
	/**
	 * Image name by role key; stays null until addImage or the first getImage call with a resolved
	 * style creates it.
	 */
	private Map<String, String> images = null;
	/**
	 * Set only by resolveStyle; the getters that read it without a null check need it set first.
	 */
	private StyleItemData styleItemData = null;
	/**
	 * Starts as the shared immutable empty list; addChild swaps in an ArrayList before the first
	 * add, since adding to the empty list would throw.
	 */
	private List<GUIProto> children = Collections.emptyList();
	private String path = null;
	private String rolePath = null;
	private int tabindex = Integer.MAX_VALUE;
	private String guifunction = null;
	private String unitConversionVarId = null;
	private GuiItemType itemtype;
	private boolean showIllegals;
	private boolean selectIllegals;
	private Map<String, UnitConversionData> unitConversions;
	private int maxRows;
	private String tooltip;
	private LayoutData layoutdata = new LayoutData();

	public GUIItemData() {
		super(GuiProtoType.GUI_ITEM);
	}

	public GUIItemData(ProtoId protoId) {
		super(protoId, GuiProtoType.GUI_ITEM);
	}

	public GuiItemType getItemType() {
		return itemtype;
	}

	void setItemType(String type) {
		// Upper-cases the text before the enum lookup, so "group" yields GROUP; an unknown name
		// throws IllegalArgumentException and a null type throws NullPointerException.
		itemtype = GuiItemType.valueOf(type.toUpperCase());
	}

	void setRolePath(String path) {
		rolePath = path;
	}

	public String getRolePath() {
		return rolePath;
	}

	public void setTabIndex(int index) {
		tabindex = index;
	}

	public int getTabindex() {
		return tabindex;
	}

	void setVariable(String id) {
		varid = id;
	}

	public String getVariable() {
		return varid;
	}
	
	public void setPreferredVariable(String id) {
		preferredvarid = id;
	}

	public String getPreferredVariable() {
		return preferredvarid;
	}

	void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	void setTOA(String toa) {
		this.toa = toa;
	}

	public String getTOA() {
		return toa;
	}

	public int getItemSpace() {
		// Reads the resolved style directly, so resolveStyle must have stored styleItemData first;
		// the same holds for the height, length, design and state-shower getters.
		return styleItemData.getItemspace();
	}

	public StateShowerData getStateShowerData() {
		return styleItemData.getStateShowerData();
	}
	
	@Override
	public String getFunction() {
		return guifunction;
	}

	void setFunction(String function) {
		guifunction = function;
	}

	public DFFont getFont() {
		// Without a resolved style the item reports DFFont.NULLFONT rather than null; the two TIO
		// font getters below follow the same rule.
		if (styleItemData != null) {
			return styleItemData.getFont();
		}
		return DFFont.NULLFONT;
	}

	public DFFont getTIO_textFont() {
		if (styleItemData != null) {
			return styleItemData.getFontTIO_Text();
		}
		return DFFont.NULLFONT;
	}

	public DFFont getTIO_valueFont() {
		if (styleItemData != null) {
			return styleItemData.getFontTIO_Value();
		}
		return DFFont.NULLFONT;
	}

	/**
	 * Starts as an empty ProtoDataset, so getExtraData returns non-null unless null is passed to
	 * setExtraData.
	 */
	private Dataset extraData = new ProtoDataset();

	public void setExtraData(Dataset data) {
		extraData = data;
	}

	public Dataset getExtraData() {
		return extraData;
	}

	public boolean getBGTransparent() {
		if (styleItemData == null) {
			return false;
		}
		return styleItemData.getBGTransparent();
	}

	private Color defaultBgColor = Color.WHITE;

	void setDefaultBgColor(Color color) {
		defaultBgColor = color;
	}
	
	public Color getBgColor() {
		// A colour from the style wins over the item default; the default is white unless
		// setDefaultBgColor changed it.
		if ((styleItemData != null) && (styleItemData.getBgColor() != null)) {
			return styleItemData.getBgColor();
		}
		return defaultBgColor;
	}

	/**
	 * Copies each non-null image name from the style into the map under a fixed role key; the
	 * caller must create images first, as getImage does.
	 */
	private void initStandardImagesFromStyle() {

		String image = styleItemData.getImage();

		if (image != null) {
			images.put("image", image);
		}

		String imageValue = styleItemData.getValueImg();

		if (imageValue != null) {
			images.put("valueImage", imageValue);
		}

		String imageTxt = styleItemData.getTxtImg();

		if (imageTxt != null) {
			images.put("textImage", imageTxt);
		}

		String imageButtonL = styleItemData.getLeftImgButton();

		if (imageButtonL != null) {
			images.put("leftButtonImage", imageButtonL);
		}

		String imageButtonR = styleItemData.getRightImgButton();

		if (imageButtonR != null) {
			images.put("rightButtonImage", imageButtonR);
		}
	}

	protected void addImage(String image, String id) {
		// Creates the map on demand; once it exists, getImage no longer copies the style's
		// standard images into it, so only the images added here are found.
		if (images == null) {
			images = new HashMap<String, String>();
		}
		images.put(id, image);
	}

	public String getImage(String key) {
		// Builds the image map from the style on the first lookup only; with neither added images
		// nor a resolved style the lookup returns null.
		if ((images == null) && (styleItemData != null)) {
			images = new HashMap<String, String>();
			initStandardImagesFromStyle();
		}
		if (images == null) {
			return null;
		}
		return images.get(key);
	}

	public int getHeight() {
		return styleItemData.getHeight();
	}

	public int getLength() {
		// Any negative length from the style is reported as -1, e.g. -5 becomes -1; zero and
		// positive values pass through.
		int length = styleItemData.getLength();
		if (length >= 0) {
			return length;
		}
		return -1;
	}

	public int getTextLength() {
		return styleItemData.getTxtLength();
	}

	public int getValueLength() {
		// Same rule as getLength: a negative value length from the style comes back as -1.
		final int labelLength = -1;
		final int length = styleItemData.getValueLength();
		if (length >= 0) {
			return length;
		}
		return labelLength;
	}

	public String getDesign() {
		return styleItemData.getDesign();
	}

	void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	private String lock = null;

	public final void setLock(String lock) {
		this.lock = lock;
	}

	public void setPanelLock(String lock) {
		setLock(lock);
	}

	public String getLock() {
		return lock;
	}

	/**
	 * View over the enclosing item's placement and alignments; every method forwards to
	 * GUIItemData, so it holds no state of its own.
	 */
	public class LayoutData {

		/**
		 * Has no body, so the call made by getLayoutData changes nothing.
		 */
		void initLayout() {
		}
		
		public void updateXYPosition(int x, int y){
			GUIItemData.this.updateXYPosition(x, y);
		}
		
		public int getXPositionInt(){
			return GUIItemData.this.getXPositionInt();
		}
		
		public int getYPositionInt(){
			return GUIItemData.this.getYPositionInt();
		}
		
		public HALIGNMENT getXAlignment(){
			return GUIItemData.this.getXAlignment();
		}
		
		public VALIGNMENT getYAlignment(){
			return GUIItemData.this.getYAlignment();
		}
	}

	/**
	 * Index 0 holds the x coordinate and index 1 the y coordinate; both start at 0 and change only
	 * through setPosition or updateXYPosition.
	 */
	private int[] placement = new int[2];
	private String xPlacement = null;
	private String yPlacement = null;
	private HALIGNMENT xAlignment = HALIGNMENT.NUMBER;
	private VALIGNMENT yAlignment = VALIGNMENT.NUMBER;
	/**
	 * True until setPosition has run; getLayoutData checks it.
	 */
	private boolean layoutNeedinit = true;
	public enum HALIGNMENT {
		NUMBER, CENTER, RIGHT, LEFT;
		/**
		 * Matches only the exact lower-case enum name, so "center" gives CENTER but "Center" or
		 * null gives NUMBER, which tells setPosition to read the value as an integer.
		 */
		static HALIGNMENT parse(String value) {
			for (HALIGNMENT alignment : HALIGNMENT.values()) {
				if (alignment.name().toLowerCase().equals(value)) {
					logger.warn("DEBUGWARNING - Encountered VAlignment : " + value);
					return alignment;
				}
			}
			return NUMBER;
		}
	}
	/**
	 * These strings equal the lower-case enum names, the form parse accepts.
	 */
	public static final String HALIGN_CENTER = "center";
	public static final String HALIGN_RIGHT = "right";
	public static final String HALIGN_LEFT = "left";
	public static final String VALIGN_CENTER = "center";
	public static final String VALIGN_TOP = "top";
	public static final String VALIGN_BOTTOM = "bottom";

	public enum VALIGNMENT {
		NUMBER, CENTER, TOP, BOTTOM;
		static VALIGNMENT parse(String value) {
			for (VALIGNMENT alignment : VALIGNMENT.values()) {
				if (alignment.name().toLowerCase().equals(value)) {
					logger.warn("DEBUGWARNING - Encountered VAlignment : " + value);
					return alignment;
				}
			}
			return NUMBER;
		}
	}

	/**
	 * Fetches the default once and caches it in xPlacement; a missing default leaves the field
	 * null, so it is fetched again on the next call.
	 */
	private String getXPosition() {
		if (xPlacement == null) {
			xPlacement = GUIProperty.getDefaultProperty(GUIProperty.PROPERTY_ITEM_XPLACEMENT);
		}
		return xPlacement;
	}

	private String getYPosition() {
		if (yPlacement == null) {
			yPlacement = GUIProperty.getDefaultProperty(GUIProperty.PROPERTY_ITEM_YPLACEMENT);
		}
		return yPlacement;
	}

	public HALIGNMENT getXAlignment() {
		return xAlignment;
	}

	public VALIGNMENT getYAlignment() {
		return yAlignment;
	}

	public void updateXYPosition(int x, int y) {
		placement[0] = x;
		placement[1] = y;
	}

	public int getXPositionInt() {
		return placement[0];
	}

	public int getYPositionInt() {
		return placement[1];
	}

	/**
	 * initLayout runs on every call made before setPosition, and not after it.
	 */
	public LayoutData getLayoutData() {
		if (layoutNeedinit) {
			layoutdata.initLayout();
		}
		return layoutdata;
	}

	public int getPositionOrder() {
		return positionOrder;
	}

	void setPositionOrder(int order) {
		positionOrder = order;
	}

	/**
	 * Each axis is handled the same way: a null value takes the GUI default, a keyword sets the
	 * alignment and leaves the coordinate alone, and anything else is parsed as an integer. For
	 * x="40", y="top" the result is NUMBER with placement[0]=40 and TOP with placement[1]
	 * unchanged. A value such as "4x" keeps NUMBER, logs the parse failure and keeps the old
	 * coordinate.
	 */
	void setPosition(String x, String y) {
		if (x == null) {
			x = GUIProperty.getDefaultProperty(GUIProperty.PROPERTY_ITEM_XPLACEMENT);
		}
		xAlignment = HALIGNMENT.parse(x);
		if (xAlignment == HALIGNMENT.NUMBER) {
			try {
				placement[0] = Integer.parseInt(x);
			} catch (Exception e) {
				logger.error("Could not read the xPlacement for " + getID() + " = " + x, e);
			}
		}
		if (y == null) {
			y = GUIProperty.getDefaultProperty(GUIProperty.PROPERTY_ITEM_YPLACEMENT);
		}
		yAlignment = VALIGNMENT.parse(y);
		if (yAlignment == VALIGNMENT.NUMBER) {
			try {
				placement[1] = Integer.parseInt(y);
			} catch (Exception e) {
				logger.error("Could not read the yPlacement for '" + getID() + "' = " + y, e);
			}
		}
		// Marks the layout as set, so getLayoutData stops calling initLayout.
		layoutNeedinit = false;
	}

	private int tablewidth = 0;
	private int tableheight = 0;

	public int getTableWidth() {
		return tablewidth;
	}

	public int getTableHeigth() {
		return tableheight;
	}

	public void setTableWidth(int width) {
		tablewidth = width;
	}

	public void setTableHeigth(int height) {
		tableheight = height;
	}
	private String exporterID = null;
	private boolean editable;

	void setExporterID(String id) {
		exporterID = id;
	}

	public String getExporterID() {
		return exporterID;
	}

	public void addChild(GUIProto child) {
		// The first child replaces the immutable empty list with an ArrayList; getChildren returns
		// this same list, not a copy.
		if (children.isEmpty()) {
			children = new ArrayList<GUIProto>();
		}

		children.add(child);
	}

	public Iterable<GUIProto> getChildren() {
		return children;
	}

	public void setStyleRef(String styleName) {
		styleRef = styleName;
	}

	public String getStyleRef() {
		return styleRef;
	}

	@Override
	public boolean resolveStyle(StyleData styleData) {

		// Once styleItemData is set, later calls return true at once; it is assigned before the
		// type check below, so this also happens after that check has returned false.
		if (styleItemData != null) {
			return true; // already resolved
		}

		// Taken from styleData on every call until a style is stored, whatever the outcome below.
		unitConversions = styleData.getUnitConversions();

		// Without a style reference, only the item types in the switch count as resolved; any
		// other type logs a warning and returns false. The item type must be set first, as
		// switching on a null enum throws NullPointerException.
		if (getStyleRef() == null) {
			// these item types may have no style reference

			switch (getItemType()) {
				case GROUP:
				case EXPORTTABLE:
				case GUITABLE:
					return true;
				case COMPONENTBAR:
					return true;
				case CHARTVIEWER:
					return true;
				case INSERTERBAR:
					return true;
				case INSERTER:
					return true;
			}
			logger.warn("No style reference has been defined for the item {}", this.getID());
			return false;
		} else {
			StyleProto style = styleData.getStyle(getStyleRef());

			if (style == null) {
				logger.error("specified style ({}) on item ({}) not found!", this.getStyleRef(), this.getID());
				return false;
			}
			// An item style is stored and checked against the item type; any other style class is
			// accepted as is, and then the children are not resolved.
			if (style instanceof StyleItemData) {
				styleItemData = (StyleItemData) style;
				int stype = styleItemData.getStyleType();
				boolean match = itemtype.match(stype);
				if (match == false) {
					logger.warn("Style ({}) is not applicable on item  ({})", this.getStyleRef(), this.getID());
					return false;
				}
				// Children are resolved only on this path, and their results do not change the
				// returned value.
				resolveStyleOnOtherGuiProtos(styleData);
				return true;
			} else {
				logger.debug(DebugController.DEV, "specialized type of styledata '{}'. No resolving needed", style.getClass());
				return true;
			}
		}
	}

	private void resolveStyleOnOtherGuiProtos(StyleData styleData) {
		for (GUIProto each : this.children) {
			each.resolveStyle(styleData);
		}
	}

	public String getUnitConversionVarId() {
		return unitConversionVarId;
	}

	public void setUnitConversionVarId(String modifyValueId) {
		this.unitConversionVarId = modifyValueId;
	}

	public Map<String, UnitConversionData> getUnitConversions() {
		return unitConversions;
	}

	public void setShowIllegals(boolean value) {
		showIllegals = value;
	}

	public void setSelectIllegals(boolean value) {
		selectIllegals = value;
	}

	public boolean showIllegals() {
		return showIllegals;
	}

	public boolean selectIllegals() {
		return selectIllegals;
	}

	public void setMaxRows(int rows) {
		maxRows = rows;
	}

	public int maxRows() {
		return maxRows;
	}

	/**
	 * Trims the text and wraps it, so "  Max speed " becomes "<html>Max speed</html>"; a null
	 * argument throws NullPointerException.
	 */
	public void setTooltip(String content) {
		//content needs to be a html text string with format: <html>$TEXT</html>
		tooltip = "<html>" + content.trim() + "</html>";
	}

	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Copies the variable id and the map reference, so both items then share one unit-conversion
	 * map object.
	 */
	public void copyUnitConversion(GUIItemData data) {
		this.unitConversionVarId = data.getUnitConversionVarId();
		this.unitConversions = data.getUnitConversions();
	}

	/**
	 * @return always false
	 */
	@Deprecated
	public boolean didEncounterWrongFormat() {
		return false;
	}
	

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isEditable() {
		return editable;
	}

}
