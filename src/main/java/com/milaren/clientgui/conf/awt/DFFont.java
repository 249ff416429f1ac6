package com.milaren.clientgui.conf.awt;

import java.awt.Color;
import java.awt.Font;

/**
 * Just a decorator for a Font.
 */
public class DFFont {


    /** The Constant NULLFONT. */
    public static final DFFont NULLFONT = new DFFont(null);


    /** The font. */
    private Font font = null;


    /** The color. */
    private Color color = null;


    /**
     * Instantiates a new dF font.
     *
     * @param font the font
     */
    public DFFont(Font font) {
        // NULLFONT is built with a null font, so getFont can return null.
        this.font = font;
    }


    /**
     * Instantiates a new dF font.
     *
     * @param font the font
     * @param color the color
     */
    public DFFont(Font font, Color color) {
        this.font = font;
        this.color = color;
    }


    /**
     * Sets the color.
     *
     * @param color the new color
     */
    public void setColor(Color color) {
        this.color = color;
    }


    /**
     * Gets the font.
     *
     * @return the font
     */
    public Font getFont() {
        return font;
    }


    /**
     * Gets the color.
     *
     * @return the color
     */
    public Color getColor() {
        return color;
    }
}
