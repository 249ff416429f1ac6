/*
 * Holds the style settings of one GUI item: a type code fixed at construction, sizes and image
 * names stored by setters, and font and state-shower references kept as strings. The string
 * references become objects only in resolveReferences, which looks each font name up in a
 * StyleData and keeps the result when it is a StyleFontData, and builds a StateShowerData from the
 * stored state-shower settings. Setters must therefore run before resolveReferences for references
 * and state-shower values to take effect. Until a font has been resolved, getFont reports
 * DFFont.NULLFONT.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.util.debug.DebugController;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specifies the style of an item.
 */
public class StyleItemData extends StyleProto
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleItemData");

	/**
	 * Name of the font style to look up in resolveReferences; while it is null no lookup happens
	 * and getFont keeps returning DFFont.NULLFONT.
	 */
	private String fontRef = null;
	/**
	 * Style names for the text and value fonts, resolved into fontTIO_TextStyle and
	 * fontTIO_ValueStyle in the same way as fontRef.
	 */
	private String fontRef_tioText = null;
	private String fontRef_tioValue = null;
	private String leftImgButton = null;
	private String rightImgButton = null;
	private String valueImgRef = null;
	/**
	 * valueLength, txtLength, height and length start at -1 until a setter stores a value, while
	 * itemspace starts at 0.
	 */
	private int valueLength = -1;
	private String txtImgRef = null;
	private int txtLength = -1;
	private int itemspace = 0;
	private String design = null;
	private int height = -1;
	private int length = -1;
	private String imageRef = null;

	/**
	 * Filled only by resolveReferences, and only when the referenced style is a StyleFontData;
	 * otherwise these keep their earlier value, which is null on a fresh object.
	 */
	private StyleFontData fontStyle = null;
	private StyleFontData fontTIO_TextStyle = null;
	private StyleFontData fontTIO_ValueStyle = null;

	// State Shower info
	private int stateshowerAlignment = 0;
	/**
	 * Spacing, alignment and style name are handed to the StateShowerData built in
	 * resolveReferences and are read only at that point.
	 */
	private int stateShowerSpace  = 0;
	private String stateShowerStyleRef = null;
	/**
	 * Stays null until resolveReferences runs while stateShowerStyleRef is set.
	 */
	private StateShowerData stateShowerData = null;
	private Color bgColor = null;
	private boolean bg_transparent = false;


	///////NAMES

	// TODO All, define standard name prefix! NAMES IS TOO GENERAL!
	// Declare all property names used in style XML's:
	protected static final String PARAMETER_ID = "id";
	protected static final String PARAMETER_NAME = "name";
	protected static final String PARAMETER_FONT = "font_reference"; //TODO Set all names to all caps
	protected static final String PARAMETER_FONT_TEXT = "font_text_reference";
	protected static final String PARAMETER_FONT_VALUE = "font_value_reference";

	protected static final String PARAMETER_BG_TRANSPARENT = "bg_transparent";
	protected static final String PARAMETER_BG_COLOR = "bgColor";

	public static final String PARAMETER_LEFT_BUTTON_IMG= "leftButtonImage";
	public static final String PARAMETER_VALUE_IMG="valueImage";
	
	protected static final String PARAMETER_STATESHOWER_ALIGNMENT = "stateshower_YAlignment";
	protected static final String PARAMETER_STATESHOWER_STYLE= "stateshower_style";

	public static final String PARAMETER_RIGHT_BUTTON_IMG= "rightButtonImage";
	protected static final String PARAMETER_VALUE_LENGTH="valuelength";
	
	public static final String PARAMETER_TEXT_IMG="textImage";
	protected static final String PARAMETER_TEXT_LENGTH="textlength";
	
	protected static final String PARAMETER_ITEMSPACE="itemspace";
	protected static final String PARAMETER_STATESHOWERSPACE="stateshowerspace";
	
	protected static final String PARAMETER_DESIGN = "design";
	protected static final String PARAMETER_HEIGHT = "height";
	public static final String PARAMETER_IMG = "image";
	protected static final String PARAMETER_LENGTH = "length";




	//////TYPES and SWITCH between types

	private static final int TYPE_NOTSET = -1;
	/**
	 * Type codes double as indexes into ITEM_NAMES, so code 5 maps to "button_style"; a new type
	 * needs its name at the matching index.
	 */
	protected static final int TYPE_COMPOSITE = 1;
	protected static final int TYPE_STANDARD = 2;
	protected static final int TYPE_OTHER=3;	
	protected static final int TYPE_STATESHOWER = 4 ;
	protected static final int TYPE_BUTTON =5;
	protected static final int TYPE_IMAGEDISPLAYER = 6;	
	protected static final int TYPE_BAR = 7;
	protected static final int TYPE_BARBUTTON = 8;
	
	/**
	 * @param tp
	 * @return A string describing an item type
	 */
	public static final String itemName(int tp) {
		// Accepts -1 through ITEM_NAMES.length - 1 (8): -1 gives "Unknown type", 0 gives "not_set"
		// and 7 gives "bar_style", while 9 or -2 are logged and give "Wrong Item Type".
		if((tp >= TYPE_NOTSET) && (tp < ITEM_NAMES.length))
		{
			if(tp==TYPE_NOTSET)
				return "Unknown type";
			else
				return ITEM_NAMES[tp];
		}
		else
		{
			logger.error("type of bounds : {}", tp);
		}
		return "Wrong Item Type";
	}
	
	/**
	 * Order must follow the TYPE_ constants, with index 0 kept for the unset value.
	 */
	private static final String[] ITEM_NAMES = {
		"not_set",
		"compositeitem_style",
		"item_style",
		"other_style",
		"statshower",
		"button_style",
		"imagedisplay_style",
		"bar_style",		
		"barbutton_style"};
	
	/**
	 * Always overwritten by the constructor, so the 0 here is never seen by callers.
	 */
	private int styletype = 0; 

	protected StyleItemData(String id, String name, int type)
	{
		super(StyleData.StyleType.ITEM, id,name);
		styletype = type;
		// Only codes 1 through 8 pass; any other, such as 0 or TYPE_NOTSET, is logged with the id
		// but still stored, so getStyleType can return it.
		if((styletype <TYPE_COMPOSITE) || (styletype > ITEM_NAMES.length - 1))
		{
			logger.error("Unrecoqnize item type {}",id);
		}
	}

	public int getStyleType() {
		return styletype;
	}	

	public void setStateShowerRef(String stateShowerStyleRef) {
		this.stateShowerStyleRef = stateShowerStyleRef;
	}	
	
	protected void setStateshowerAlignment(int alignment) {
		this.stateshowerAlignment = alignment;
	}

	public void setStateShowerSpace(int space) {
		stateShowerSpace = space;
	
	}
	
	public StateShowerData getStateShowerData() {
		return stateShowerData;
	}	

	/**
	 * Returns DFFont.NULLFONT rather than null when no font style was resolved, so callers can use
	 * the result without a null check.
	 */
	public DFFont getFont() {
		if(fontStyle == null)
			return DFFont.NULLFONT;
		else
			return fontStyle.getFont();
	}

	protected void setFont (String fontRef_) {
		this.fontRef =  fontRef_;
	}
	
	public void setBGTransparent(boolean bg_transparent) {
		// This setter can be used to tune the background transparency
		this.bg_transparent = bg_transparent;
	}

	public boolean getBGTransparent() {
		//This getter can be used to tune the background transparency.
		return bg_transparent;
	}

	public void setBgColor(Color color){
		//this setter can be used to set the background color		
		this.bgColor = color;
	}	
	
	public Color getBgColor(){
		//This getter can be used to tune the background color
		return bgColor;
	}
	

	protected void setFontTIO_Text(String fontRef_tioText){
		this.fontRef_tioText=fontRef_tioText;
	}
	
	public DFFont getFontTIO_Value() {
	return fontTIO_ValueStyle.getFont();
	 }
	protected void setFontTIO_Value(String fontRef_tioValue) {
		this.fontRef_tioValue =fontRef_tioValue;
	}
	
	public DFFont getFontTIO_Text() {
		return fontTIO_TextStyle.getFont();
	}
	public String getLeftImgButton() {
		return leftImgButton;
	}
	protected void setLeftImgButton(String leftImgButton) {
		this.leftImgButton = leftImgButton;
	}
	public String getRightImgButton() {
		return rightImgButton;
	}
	protected void setRightImgButton(String rightImgButton) {
		this.rightImgButton = rightImgButton;
	}
	public String getValueImg() 
	{
		return valueImgRef;
	}
	protected void setValueImg(String valueImg) {
		this.valueImgRef= valueImg;
	}
	public int getValueLength() {
		return valueLength;
	}
	protected void setValueLength(int valueLength) {
		this.valueLength= valueLength;
	}
	public String getTxtImg() {
		return txtImgRef;
	}
	protected void setTxtImg(String txtImg) {
		this.txtImgRef= txtImg;
	}
	public int getItemspace()
	{
		return itemspace;
	}
	protected void setItemspace(int itemspace) {
		this.itemspace= itemspace;
	}
	public String getDesign() {
		return design;
	}
	protected void setDesign(String design) {
		this.design= design;
	}		
	public int getHeight() {
		return height;
	}
	protected void setHeight(int height) {
		this.height = height;
	}
	public int getLength() {
		return length;
	}
	protected void setLength(int length) {
		this.length = length;
	}
	public String getImage() {
		return imageRef;
	}
	protected void setImage(String image) {
		this.imageRef = image;
	}	
	public int getTxtLength() {
		return txtLength;
	}

	protected void setTxtLength(int txtLength) {
		this.txtLength = txtLength;
	}

	@ Override
	public void resolveReferences(StyleData styleData) {
		// One variable serves all three font lookups; each branch assigns it before testing it, so
		// a result from one lookup never leaks into the next.
		StyleProto style = null;
		//Resolve font style if font reference exists:
		if(fontRef != null) {
			style = styleData.getStyle(fontRef);
			// instanceof is also false for a null lookup result, so a name that is not found and a
			// style of another kind both reach the error branch and leave fontStyle unchanged.
			if (style instanceof  StyleFontData) 
			{
				fontStyle = (StyleFontData) style;
			} 
			else 
			{
				// style can be null here if the reference was not found, so the log call
				// checks for null first.
				logger.error("resolveReferences.font on {} - wrong styletype encountered : {}", this, (style == null ? null : style.getStyleNameContainer()));
			}			
		}
		else
		{
			logger.trace(com.milaren.util.debug.DebugController.MARK, "No font ref defined - this need not be an error");
		}
				
		if(fontRef_tioText != null) {

			style = styleData.getStyle(fontRef_tioText);
			if (style instanceof  StyleFontData) {
				fontTIO_TextStyle = (StyleFontData) style;
			} else {
				logger.error("resolveReferences.fonttio on {} - wrong styletype encountered : {}", this,  (style == null ? null : style.getStyleNameContainer()));
			}			
		}		
		else
		{
			logger.trace(DebugController.MARK, "No font tioTextref defined - this need not be an error");
		}
		
		if(fontRef_tioValue != null) {

			style = styleData.getStyle(fontRef_tioValue);
			if (style instanceof  StyleFontData) {
				fontTIO_ValueStyle = (StyleFontData) style;
			} else {
				logger.error("resolveReferences.fonttio on {} - wrong styletype encountered : {}",this,  (style == null ? null : style.getStyleNameContainer()));
			}			
		}		
		else
		{
			logger.trace(DebugController.MARK, "No font tioValueref defined - this need not be an error");
		}
		
		// State Shower reference
		if(stateShowerStyleRef!=null){
			// A new StateShowerData is built on every call with the space and alignment as they
			// are now; later calls to setStateShowerSpace or setStateshowerAlignment reach it only
			// after resolveReferences runs again.
			stateShowerData = new StateShowerData("DummyId", stateShowerStyleRef, stateShowerSpace, stateshowerAlignment);
			// The state shower resolves its own style against the same StyleData that resolved the
			// fonts above.
			stateShowerData.resolveStyle(styleData);
		}
	}
}
