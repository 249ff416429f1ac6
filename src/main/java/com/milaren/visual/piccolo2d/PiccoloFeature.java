package com.milaren.visual.piccolo2d;

import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualNode;

import java.awt.Color;

/** A visual object for feature rendering
 */
public class PiccoloFeature implements VisualFeature {
	private final Color			color;
	private final String				fieldName;
	
	/** Constructor with a java.awt.Color
	 * 
	 * @param	c		A color
	 */
	public PiccoloFeature(final Color c, final String fieldName) {
		color = c;
		this.fieldName = fieldName;
	}
	
	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualFeature#getNode()
	 */
	@Override
	public VisualNode getNode() {
		// No node backs this feature, so callers always get null.
		return null;
	}
	
	/** 
	 * @return	The feature color or pink.
	 */
	Color getColor() {
		// A feature without a colour is painted pink.
		return color == null ? Color.PINK : color;
	}
	
	/**
	 * @return	the corresponding field name.
	 */
	String getFieldName() {
		return fieldName;
	}
}
