/*
 * Collects the image paths for a border item. The constructor stores a style reference, and
 * resolveStyle looks it up in StyleData. When the reference names a StyleBorderData, each non-null
 * image path is copied into the borders map under one of the name constants. getBorders returns
 * that same map, so it holds entries only after a successful resolve.
 */
package com.milaren.clientgui.reader;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <item id="testpanel1" name="BottomLeft" type="border" borderreference="stylecomponents.borderstyle" alignment="bottomleft">
 */

public class BorderData extends GUIProto {

	private static final Logger logger = LoggerFactory.getLogger(BorderData.class.getName());
	
	public static final String PARAMETER_STYLE_REFERENCE = "border_reference";
	
	public static final String BORDER_NAME_LEFT = "left";
	public static final String BORDER_NAME_RIGHT = "right";
	public static final String BORDER_NAME_BUTTOM = "buttom";
	public static final String BORDER_NAME_LEFT_CORNER = "leftcorner";
	public static final String BORDER_NAME_RIGHT_CORNER = "rightcorner";
	public static final String BORDER_NAME_RIGHTTOP_CORNER = "rightTopCorner";
	public static final String BORDER_NAME_LEFTTOP_CORNER = "leftTopCorner";
	public static final String BORDER_NAME_TOP = "topBorder";
	
	private final String styleReference;
	
	private final Map<String, String> borders = new HashMap<String, String>();
	
	public BorderData (String reference) {
		super(GuiProtoType.GUI_BORDER);
		styleReference = reference;
	}
	
	public Map<String, String> getBorders () {
		return borders;
	}

	public String getStyleId() {
		return styleReference;
	}
	
	@Override
	public boolean resolveStyle (StyleData styleData) {
		
		StyleProto style = styleData.getStyle(styleReference);
		
		// A missing style returns false without logging, while a style of the wrong kind is logged
		// below.
		if (style == null) {
			return false;
		}

		
		if (!(style instanceof StyleBorderData)) {
			logger.error("Could not solve the borderreference {}", styleReference);
			return false;
		}
		StyleBorderData sbd = (StyleBorderData) style; 
		
		// Lower corners map to the corner names, side spacers to left and right, top pieces to the
		// top names, and the lower spacer to BORDER_NAME_BUTTOM.
		addBorderImagePath(BORDER_NAME_LEFT_CORNER, sbd.getBelowLeft());
		addBorderImagePath(BORDER_NAME_RIGHT_CORNER, sbd.getBelowRight());
		
		addBorderImagePath(BORDER_NAME_LEFT, sbd.getLeftSpacer());
		addBorderImagePath(BORDER_NAME_RIGHT, sbd.getRightSpacer());
		
		addBorderImagePath(BORDER_NAME_RIGHTTOP_CORNER, sbd.getTopRight());
		addBorderImagePath(BORDER_NAME_LEFTTOP_CORNER, sbd.getTopLeft());
		addBorderImagePath(BORDER_NAME_TOP, sbd.getTopSpacer());
		
		addBorderImagePath(BORDER_NAME_BUTTOM, sbd.getBelowSpacer());
		
		return true;
	}
	
	private void addBorderImagePath (String borderName, String borderPath) {
		// Null paths are skipped, so an absent key means the style gave no image for that side.
		// Resolving again overwrites existing keys.
		if (borderPath != null) {
			borders.put(borderName, borderPath);
		}
	}

}
