package com.milaren.clientgui.reader;

import com.milaren.reader.Tag;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Style of a bar: orientation, selected color and look and feel usage.
 */
@Deprecated
public class GUIBarStyle extends GUIStyle {
	/** Log stream */
	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.clientgui.reader.GUIBarStyle");

	/** Default style */
	public static final GUIBarStyle DEFAULT_STYLE = new GUIBarStyle();
	/** Orientation */
	protected final int orientation;
	/** Selected color */
	protected final Color colorSelected;
	
	/**
	 * Not final, unlike the other fields, but only the constructor sets it.
	 */
	protected boolean useLAF = false;

	/**
	 * Constructor
	 * 
	 * @param b
	 */
	private GUIBarStyle(Builder b) {
		super(b);
		this.orientation = b.orientation;
		this.colorSelected = b.colorselected;
		this.useLAF = b.useLAF;
	}

	/**
	 * Constructor without parameter
	 */
	private GUIBarStyle() {
		this.orientation = 1;
		this.colorSelected = Color.red;
	}

	/**
	 * Method getOrientation()
	 * 
	 * @return The orientation of the panels
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Method getColorSelected()
	 * 
	 * @return the color of the panels if one is selected
	 */
	public Color getColorSelected() {
		return colorSelected;
	}

	/**
	 * Method toString()
	 * 
	 * @return String representation of the object
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append("Orientation: " + this.orientation + " - ");
		sb.append("Color selected: " + this.colorSelected + " - ");
		return sb.toString();
	}

	/**
	 * Method isUseLAF()
	 * 
	 * @return Returns the useLAF.
	 */
	public boolean isUseLAF() {
		return useLAF;
	}

	/**
	 * Sub class for bulding GUIBarStyle
	 * 
	 */
	public static class Builder extends GUIStyle.Builder {
		/** Orientation */
		private final int orientation;
		/** Selected color */
		private final Color colorselected;
		private final boolean useLAF;

		/**
		 * Constructor
		 * 
		 * @param tag
		 */
		public Builder(Tag tag) {
			super(tag);
			// Missing parameter defaults to "vertical", which parseOrientation maps to 1.
			this.orientation = parseOrientation(tag.getParameter(
					"orientation",
					"vertical"));
			// Default "255,0,0" matches the red of the default style.
			this.colorselected = parseColor(tag.getParameter(
					"colorselected",
					"255,0,0"));
			// Any value other than a case-insensitive "true" gives false.
			this.useLAF = Boolean.parseBoolean(tag.getParameter(
					"useLAF", "false"));
		}

		/**
		 * Method parseOrientation()
		 * 
		 * @param parameter
		 * @return 0 for 'horizontal', 1 for any other orientation
		 */
		private int parseOrientation(String parameter) {
			// Comparison ignores case; any text other than "horizontal" counts as vertical.
			if (parameter
					.equalsIgnoreCase("horizontal"))
				return 0;
			return 1;
		}

		/**
		 * Method build()
		 * 
		 * @return GUIBarStyle
		 */
		public GUIBarStyle build() {
			return new GUIBarStyle(this);
		}

	}

}
