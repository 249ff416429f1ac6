/*
 * Holds the style of a whole selection bar: its height and length, orientation, background colour,
 * and the button and outline styles used inside it. The button and outline styles are set either
 * directly or through reference ids. resolveReferences looks those ids up in the StyleData holder
 * and replaces the defaults created by the constructor.
 */
package com.milaren.clientgui.reader;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StyleBarData extends StyleProto {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.StyleBarData");
	
	protected static final String PARAMETER_BUTTON_REFERENCE = "barbutton_reference";
	protected static final String PARAMETER_HEIGHT = "height"; // of Bar
	protected static final String PARAMETER_LENGTH = "length"; // of Bar
	protected static final String PARAMETER_ORIENTATION = "orientation";
    protected static final String PARAMETER_OUTLINE_REFERENCE = "outline_reference";    // referring to an object of class StyleOutlineData
    @Deprecated
    protected static final String PARAMETER_BG_TRANSPARENT = "bg_transparent";
	protected static final String PARAMETER_COLOR_BACKGROUND = "bgColor";
	protected static final String PARAMETER_ID = "id";

	private int height;
	private int length;
	private String buttonRef;
	private String outlineRef;
	private StyleBarButtonData buttonStyle;
    private StyleOutlineData outlineStyle;
	private int orientation;
	@Deprecated
	private boolean bgTransparent;
	private Color colorBackground;

	/**
	 * Starts with fresh button and outline styles, so the getters return objects before any
	 * reference is resolved.
	 */
	public StyleBarData(String id) {
		super(StyleData.StyleType.BAR, id);
		buttonStyle = new StyleBarButtonData();
        outlineStyle = new StyleOutlineData();
	}
	
	/**
	 * Sets orientation 0, the deprecated transparent flag true and a white background as the
	 * defaults for an unnamed bar.
	 */
	public StyleBarData() {
		super(StyleData.StyleType.BAR, null);
        orientation = 0;
        bgTransparent = true;
        buttonStyle = new StyleBarButtonData();
		colorBackground = Color.WHITE;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public int getLength() {
		return length;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getHeight() {
		return height;
	}
	
	@Deprecated
	public void setBgTransparent(boolean transparent) {
		this.bgTransparent = transparent;
	}

	@Deprecated
	public boolean isBgTransparent() {
		return bgTransparent;
	}
	
	/**
	 * The orientation is a plain int, and no allowed values are checked here.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Each reference is tried on its own. An id that StyleData does not hold returns null, which
	 * passes the cast, so the field becomes null. A style of another type throws
	 * ClassCastException, which is logged and leaves the field unchanged.
	 */
	@Override
	void resolveReferences(StyleData styleData) {
		if (buttonRef != null)
			try {
				buttonStyle = (StyleBarButtonData)styleData.getStyle(buttonRef);
			} catch (final Exception e) {
				logger.error("Not able to locate the style reference {} for the style {}",
						buttonRef, getID());
			}

        if (outlineRef != null) {
            try {
                outlineStyle = (StyleOutlineData) styleData.getStyle(outlineRef);
            } catch (Exception e) {
                logger.error("Not able to locate the style reference {} for the style {}",
                        outlineRef, getID());
            }
        }


	}

	public void setButtonRef(String ref) {
		this.buttonRef = ref;
	}
	
	public StyleBarButtonData getButtonStyle() {
		return this.buttonStyle;
	}

    public void setOutlineRef(String ref) {
        this.outlineRef = ref;
    }

    /**
     * Sets the outline directly; a later resolveReferences call with a non-null outline reference
     * overrides it.
     */
    public void setOutlineStyle(StyleOutlineData s) {
        this.outlineStyle = s;
    }

    public StyleOutlineData getOutlineStyle() {
        return this.outlineStyle;
    }

	public void setBackground(Color color) {
		this.colorBackground = color;
	}
	
	public Color getBackground() {
		return colorBackground;
	}
}
