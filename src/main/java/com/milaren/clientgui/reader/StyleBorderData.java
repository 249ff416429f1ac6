/*
 * Holds nine text values for a border, each stored under one of the PARAMMETER keys. They are four
 * spacer images, the left and right images at the top and below, and a font reference. The setters
 * are protected, so only code in this package or a subclass fills them, while the getters are
 * public. Any value that is never set stays null.
 */
package com.milaren.clientgui.reader;

public class StyleBorderData extends StyleProto {
    private String below_spacer = null;
    private String below_left = null;
    private String below_right = null;
    private String font = null;
    private String left_spacer = null;
    private String right_spacer = null;
    private String top_spacer = null;
    private String top_left = null;
    private String top_right = null;

	protected final static String PARAMMETER_BELOW_SPACER = "below_SpacerImage";
	protected final static String PARAMMETER_BELOW_LEFT = "below_leftImage";
	protected final static String PARAMMETER_BELOW_RIGHT = "below_rightImage";
	/**
	 * The font is kept as the referenced id text; this class does not override resolveReferences,
	 * so nothing here turns it into a font.
	 */
	protected final static String PARAMMETER_FONT = "font_reference";
	protected final static String PARAMMETER_LEFT_SPACER = "left_SpacerImage";
	protected final static String PARAMMETER_RIGHT_SPACER = "right_SpacerImage";
	protected final static String PARAMMETER_TOP_SPACER = "top_SpacerImage";
	protected final static String PARAMMETER_TOP_LEFT = "top_leftImage";
	protected final static String PARAMMETER_TOP_RIGHT = "top_rightImage";

	/**
	 * The protected constructor means only this package or a subclass creates border styles.
	 */
	protected StyleBorderData(String id) {
		super(StyleData.StyleType.BORDER, id);
	}

	protected void setBelow_spacer(String below_spacer) {
		this.below_spacer = below_spacer;
	}

	protected void setBelow_left(String below_left) {
		this.below_left = below_left;
	}

	protected void setBelow_right(String below_right) {
		this.below_right = below_right;
	}

	protected void setFont(String font) {
		this.font = font;
	}

	protected void setLeft_spacer(String left_spacer) {
		this.left_spacer = left_spacer;
	}

	protected void setRight_spacer(String right_spacer) {
		this.right_spacer = right_spacer;
	}

	protected void setTop_spacer(String top_spacer) {
		this.top_spacer = top_spacer;
	}

	protected void setTop_left(String top_left) {
		this.top_left = top_left;
	}

	protected void setTop_right(String top_right) {
		this.top_right = top_right;
	}

	public String getBelowSpacer() {
		return below_spacer;
	}

	public String getBelowLeft() {
		return below_left;
	}

	public String getBelowRight() {
		return below_right;
	}

	public String getFont() {
		return font;
	}

	public String getLeftSpacer() {
		return left_spacer;
	}

	public String getRightSpacer() {
		return right_spacer;
	}

	public String getTopSpacer() {
		return top_spacer;
	}

	public String getTopLeft() {
		return top_left;
	}

	public String getTopRight() {
		return top_right;
	}
}
