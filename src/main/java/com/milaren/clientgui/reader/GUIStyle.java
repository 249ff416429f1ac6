/*
 * Base GUI style holding background and foreground colours, a horizontal alignment and a font
 * reference read from a tag by Builder. The font itself is not known at build time: resolveStyle
 * looks the reference up in StyleData and stores the resulting AWT font. hasFont and getFont
 * therefore report a font only after that step.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.conf.awt.DFFont;
import com.milaren.reader.Tag;

import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GUIStyle extends GUIProto{

    private static final Logger logger = LoggerFactory.getLogger(GUIStyle.class.getName());

    protected Color colorBackground;
    protected Color colorForeground;	
    /**
     * -1 means no alignment was given; otherwise a SwingConstants value.
     */
    protected int horizontalAlignment = -1;
    protected String fontRef;
    protected Font font;
    
    protected GUIStyle(Builder builder) {
        this();
        this.colorBackground = builder.colorbackground;
        this.colorForeground = builder.colorforeground;
        this.horizontalAlignment = builder.horizontal;
        this.fontRef = builder.fontRef;
    }

    protected GUIStyle() {
        super(GuiProtoType.GUI_STYLE);
    }

    public boolean hasFont() {
        return this.font != null;
    }
    
    public Font getFont() {
        return this.font;
    }

    public int getHorizontalAlignment() {
        return this.horizontalAlignment;
    }

    public boolean hasColorBackground() {
        return this.colorBackground != null;
    }

    public Color getColorBackground() {
        return this.colorBackground;
    }

    public boolean hasColorForeground() {
    	return this.colorForeground != null;
    }

    public Color getColorForeground() {
    	return this.colorForeground;
    }    
    
    @Override
    public boolean resolveStyle(StyleData styleData) {
        // No reference means nothing to resolve. Otherwise a missing style (null, then
        // NullPointerException) or a non-font style (ClassCastException) is caught and logged, the
        // font stays null and the method still returns true.
        if (this.fontRef == null) {
            return true;
        }
        try {
            StyleFontData fontStyle = (StyleFontData) styleData.getStyle(this.fontRef);
            DFFont dfFont = fontStyle.getFont();
            this.font = dfFont.getFont();
        } catch (Exception e) {
            logger.error("Not able to locate the style reference {} for the style {}", fontRef, getID());
        }
        return true;
    }	

    public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		// The parts are appended without separators between them.
		sb.append("Font: "+ fontRef);
		sb.append("HorizontalAlignment: "+ horizontalAlignment);
		sb.append("Background color: "+ colorBackground);
		sb.append("Foreground color: "+ colorForeground);
		
		return(sb.toString());
	}
    
    public static class Builder implements com.milaren.util.Builder<GUIStyle> {

        private final String fontRef;
        private final int horizontal;
        private final Color colorbackground;
        private final Color colorforeground;

        public Builder(Tag tag) {
            this.fontRef = tag.getParameter("font_reference");
            this.horizontal = parseHorizontal(tag.getParameter("horizontal"));
            this.colorbackground = parseColor(tag.getParameter("colorbackground"));
            this.colorforeground = parseColor(tag.getParameter("colorforeground"));
        }

        /**
         * Case-insensitive: "RIGHT" or "right" gives SwingConstants.RIGHT; null or any other word
         * gives -1.
         */
        private int parseHorizontal(String parameter) {

            if (parameter == null) {
                return -1;
            }

            if (parameter.equalsIgnoreCase("right")) {
                return SwingConstants.RIGHT;
            } else if (parameter.equalsIgnoreCase("left")) {
                return SwingConstants.LEFT;
            } else if (parameter.equalsIgnoreCase("center")) {
                return SwingConstants.CENTER;
            } else {
                return -1;
            }
        }

        Color parseColor(String colorString) {
            // A null or empty parameter means no colour, which the has-colour methods report as
            // false.
            if ((colorString == null)||(colorString.isEmpty())) return null;

            // Reads up to three comma-separated integers as red, green, blue; missing parts stay
            // 255, so "10,20" gives (10,20,255). StringTokenizer skips empty tokens, so "10,,30"
            // gives (10,30,255). A token that is not a number is logged and does not advance
            // tokenindex, so "10,x,30" also gives (10,30,255). Tokens past the third are ignored,
            // and components outside 0 to 255 make the Color constructor throw
            // IllegalArgumentException.
            int red = 0xff;
            int green = 0xff;
            int blue = 0xff;

                StringTokenizer tokenizer = new StringTokenizer(colorString, ",");

                int tokenindex = 0;

                while (tokenizer.hasMoreTokens()) {
                    try {
                        String strColor = tokenizer.nextToken();
                        if (tokenindex == 0) {
                            red = Integer.parseInt(strColor);
                        }
                        if (tokenindex == 1) {
                            green = Integer.parseInt(strColor);
                        }
                        if (tokenindex == 2) {
                            blue = Integer.parseInt(strColor);
                        }
                        tokenindex++;
                    } catch (NumberFormatException e) {
                        logger.error("Not able to read the color code on the style. GUIStyle must have the format r,g,b. Default Color will be used", e);
                    }
                }
            
            return new Color(red, green, blue);             
            
        }

        public GUIStyle build() {
            return new GUIStyle(this);
        }
    }


}
