/*
 * Holds a simpler button style than the bar-button one: a font given by reference, a border size
 * and a look-and-feel flag. setFontRef stores the font id, and the id is looked up in the
 * StyleData holder only when resolveReferences runs, so getFont returns null until then.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleButtonData extends StyleProto {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleButtonData");
	public static final String DEFAULT_PROPERTY_NAME = "button_";
	
	public static final String PARAMETER_ID = "id";
	public static final String PARAMETER_FONT_REFERENCE = "font_reference";    // referring to an object of class StyleFontData
	@Deprecated
	public static final String PARAMETER_TEXT_PLACEMENT = "textplacement";
	
	public static final String PARAMETER_BORDERSIZE = "bordersize";
	@Deprecated
	public static final String PARAMETER_INTENSITY = "intensity"; 
	public static final String PARAMETER_USELAF = "useLAF";
	
	private String fontRef;
	private DFFont font;
	
	private int borderSize;
	private boolean useLookAndFeel;

	public StyleButtonData(String id) {
		super(StyleData.StyleType.BUTTON, id);
	}
	
	public StyleButtonData() {
		super(StyleData.StyleType.BUTTON, null);
	}
	
	public DFFont getFont() {
		return font;
	}

	protected void setFontRef(String ref) {
		fontRef = ref;
	}
	
	public void setBorderSize(int size) {
		borderSize = size;
	}
	
	public int getBorderSize() {
		return borderSize;
	}
	
	/**
	 * A null fontRef skips the lookup. For a missing id, getStyle returns null, so getFont throws;
	 * the catch logs the error and leaves font as it was.
	 */
	@Override
	void resolveReferences(final StyleData styledata) {
		if (fontRef != null)
			try {
				final StyleFontData fontStyle = (StyleFontData) styledata
						.getStyle(fontRef);
				font = fontStyle.getFont();
			} catch (final Exception e) {
				logger.error("Not able to locate the style reference {} for the style {}",
						fontRef, getID());
			}
	}
	
	public boolean useLookAndFeel() {
		return this.useLookAndFeel;
	}
	
	public void setUseLookAndFeel(boolean useLAF) {
		this.useLookAndFeel = useLAF;
	}
}
