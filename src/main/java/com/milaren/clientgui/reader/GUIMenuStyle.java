/*
 * Menu style that adds a useLAF flag and an orientation to GUIStyle; setParent fills the values
 * the menu's tag left unset from a GUIBarStyle.
 */
package com.milaren.clientgui.reader;

import com.milaren.reader.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GUIMenuStyle extends GUIStyle {
	private static final Logger logger = LoggerFactory.getLogger(GUIBarStyle.class.getName());
	
	private Boolean useLAF;    

	private int orientation;

	private GUIMenuStyle(GUIMenuStyle.Builder builder) {
		super(builder);
		this.useLAF = builder.useLAF;
	}
	
	public GUIMenuStyle() {
	}
	
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(super.toString());;

		sb.append("Use LAF: " + useLAF + " - ");
		
		return(sb.toString());
	}
	
	public boolean isUseLAF() {
		// A flag left unset by both the tag and a parent reads as false.
		return useLAF == null ? false : useLAF;		
	}
	
	public int getOrientation() {
		return orientation;
	}
	

    /**
     * allows to specify a parent style to fallback if certain applicable fields are not set!
     * @param parentStyle - the parent style which values must be taken
     */
    public void setParent(GUIBarStyle parentStyle) {
        // Each field is taken from the parent only when unset here: null, or -1 for
        // horizontalAlignment, the value GUIStyle.Builder gives a missing or unknown alignment.
        if( this.useLAF == null ) this.useLAF = parentStyle.useLAF;
        if( this.colorBackground == null ) this.colorBackground = parentStyle.colorBackground;
        if( this.colorForeground == null ) this.colorForeground = parentStyle.colorForeground;
        if( this.horizontalAlignment == -1 ) this.horizontalAlignment = parentStyle.horizontalAlignment;
        if( this.fontRef == null ) this.fontRef = parentStyle.fontRef;
        if( this.font == null ) this.font = parentStyle.font;

        // Orientation has no unset value and is copied from the parent every time.
        orientation = parentStyle.orientation;
    }	
	
    public static class Builder extends GUIStyle.Builder {
                    
        private Boolean useLAF;    
        
        
        public Builder(Tag tag) {
        	super(tag);

            String theVariable = tag.getParameter("useLAF");
            // useLAF stays null without the parameter, so setParent can fill it; Boolean.valueOf
            // gives true only for "true", ignoring case.
            if (theVariable != null) useLAF=Boolean.valueOf(theVariable);
        	
        }

        public GUIMenuStyle build() {
            return new GUIMenuStyle(this);
        }
    }	
	
	
	
}
