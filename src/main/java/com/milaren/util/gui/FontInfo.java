package com.milaren.util.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;

/**
 * Measures text by creating an AWT Label for each call; the selector 1, 2 or 3 chooses width,
 * height or max ascent.
 */
public class FontInfo {
    /** Returns the needed height of a string given a specific Font.
     * @param str the string to be measured against.
     * @param f the specific font to be measured against.
     * @return the height of the string, in pixels.
     */
    public static int getFontHeight(String str, Font f) {
        return getFontHW(str, f, 2);
    }
    /** Returns the needed width of a string given a specific Font.
     * @param str the string to be measured against.
     * @param f the specific font to be measured against.
     * @return the width of the string, in pixels.
     */
    public static int getFontWidth(String str, Font f) {
        return getFontHW(str, f, 1);
    }
    /** Returns the maximum allowed ascent for this font.  This returns the maximum allowed ascent
     * for any character in this FontMetrics instance's Font.  If a character's ascent exceeds this value,
     * it will likely be clipped.
     *
     * This method is useful for determining the maximum height of an associated font.
     * @param str the string to be measured against.
     * @param f the specific font to be measured against.
     * @return the maximum ascent of any string in pixels.
     */
    public static int getFontAscent(String str, Font f) {
        return getFontHW(str, f, 3);
    }
    /** Same as getFontWidth, getFontHeight and getFontAscent, but all values returned by same return value.
     * @param str the string to be measured against.
     * @param f the specific font to be measured against.
     * @return the needed pixels, with index 0 as width, index 1 as height and index 2 as ascent
     */
    public static int[] getFontWidthHeight(String str, Font f) {
        // Makes three separate measurements, creating three labels.
        int[] p = new int[3];
        p[0] = getFontHW(str, f, 1);
        p[1] = getFontHW(str, f, 2);
        p[2] = getFontHW(str, f, 3);
        return p;
    }
    /**
     * Any selector other than 1 or 2 returns the max ascent.
     */
    private static int getFontHW(String str, Font f, int w) {
        Label l = new Label(str);
        l.setFont(f);
        FontMetrics fm = l.getFontMetrics(l.getFont());
        if (w == 1) { // get width;
            return fm.stringWidth(str);
        } else if (w == 2) { // get height;
            return fm.getHeight();
        } else {
            return fm.getMaxAscent();
        }
    }
}
