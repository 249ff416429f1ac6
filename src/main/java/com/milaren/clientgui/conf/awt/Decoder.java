package com.milaren.clientgui.conf.awt;

import com.milaren.clientgui.reader.GUIProperty;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper methods to decode AWT object from their short string representaion.
 */
public class Decoder {

    /**
     * The system logger.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.Decoder");

    /** constants */
    public static final int TOP = -1;

    /** constants */
    public static final int BUTTOM = -2;

    /** constants */
    public static final int LEFT = -3;

    /** constants */
    public static final int RIGHT = -4;

    /** constants */
    public static final int CENTER = -5;

    /**
     * Instantiates a new decoder.
     */
    private Decoder() {
    }

    /**
     * Gets the color.
     *
     * @param rgb_csvstring
     *            the rgb_csvstring
     * @return the color
     */
    public static Color getColor(String rgb_csvstring) {

        Color c = null;
        if (rgb_csvstring == null) {
            logger.warn("Color is null, getting color from the property file");
            rgb_csvstring = GUIProperty.getDefaultProperty("default_color");
        }

        // Surrounding parentheses are dropped, so "(255,0,0)" and "255,0,0" give the same colour.
        if (rgb_csvstring.startsWith("(")) {
            rgb_csvstring = rgb_csvstring.substring(1, rgb_csvstring.length() - 1);
        }

        try {
            // Exactly three fields are read: text before the first comma, between the commas and
            // after the last; "10,20,30" gives red 10, green 20 and blue 30.
            String sR = rgb_csvstring.substring(0, rgb_csvstring.indexOf(","));

            String sG = rgb_csvstring.substring(sR.length() + 1, rgb_csvstring.lastIndexOf(","));

            String sB = rgb_csvstring.substring(rgb_csvstring.lastIndexOf(",") + 1, rgb_csvstring.length());

            int r = Integer.parseInt(sR);
            int g = Integer.parseInt(sG);
            int b = Integer.parseInt(sB);
            // A component outside 0 to 255 throws here and ends as white.
            c = new Color(r, g, b);
        } catch (Exception e) {
            logger.error("Not able to decode the color (White color will be returned) " + rgb_csvstring, e);
        }
        // Never returns null; any parse failure yields white.
        if (c == null) {
            c = Color.white;
        }
        return c;
    }

    /**
     * Gets the x.
     *
     * @param cvstring
     *            the cvstring
     * @return the x
     */
    public static int getX(String cvstring) {
        int x = 0;
        if (cvstring == null) {
            logger.warn("Not able to decode the point");
            return x;
        }

        if (cvstring.startsWith("(")) {
            cvstring = cvstring.substring(1, cvstring.length() - 1);
        }

        try {
            // Only the part before the first comma counts; "(5,7)" gives 5, and text without a
            // comma falls to 0.
            String strX = cvstring.substring(0, cvstring.indexOf(","));

            x = Integer.parseInt(strX);

        } catch (Exception e) {
            logger.error("Not able to decode the x value from " + cvstring, e);
        }

        return x;
    }

    /**
     * Gets the y.
     *
     * @param cvstring
     *            the cvstring
     * @return the y
     */
    public static int getY(String cvstring) {
        int y = 0;
        if (cvstring == null) {
            logger.warn("Not able to decode the point");
            return y;
        }
        if (cvstring.startsWith("(")) {
            cvstring = cvstring.substring(1, cvstring.length() - 1);
        }

        try {
            String strX = cvstring.substring(0, cvstring.indexOf(","));

            // Everything after the first comma is the y value, so "5,7,9" fails to parse and gives
            // 0.
            String strY = cvstring.substring(strX.length() + 1, cvstring.length());

            y = Integer.parseInt(strY);

        } catch (Exception e) {
            logger.error("Not able to decode the y value from " + cvstring, e);
        }

        return y;
    }

    /**
     * Read string.
     *
     * @param text
     *            the text
     * @param delimeterStart
     *            the delimeter start
     * @param delimeterEnd
     *            the delimeter end
     * @return the string[]
     */
    public static String[] readString(String text, String delimeterStart, String delimeterEnd) {

        List v = new ArrayList();
        int i = 0;
        for (i = 0; i < text.length(); i++) {
            String aSubString = "";
            String c = text.substring(i, text.length());
            // A start delimiter that is the last character is skipped, and a part whose end
            // delimiter never comes is dropped; "[a] [b]" with [ and ] gives a and b.
            if (!c.equalsIgnoreCase(delimeterEnd) && c.startsWith(delimeterStart)) {
                for (int j = 1; j < c.length(); j++) {
                    String subC = c.substring(j, j + 1);
                    if (subC.equalsIgnoreCase(delimeterEnd)) {

                        v.add(aSubString);
                        // continue scanning after the end delimiter
                        i = i + j;
                        break;
                    } else {
                        aSubString = aSubString + subC;
                    }

                }

            }
        }

        int size = v.size(); // Size of the Array
        String[] csvArray = new String[size]; // String Array
        // Fill the Array up
        Iterator e = v.iterator();
        int index = 0;
        while (e.hasNext()) {
            String s = (String) e.next();
            csvArray[index] = s.trim();
            index++;
        }

        return csvArray;
    }

    /**
     * Read csv.
     *
     * @param cvstring
     *            the cvstring
     * @return the string[]
     */
    public static String[] readCSV(String cvstring) {

        if (cvstring == null) {
            return new String[0];
        }
        if (cvstring.startsWith("(")) {
            cvstring = cvstring.substring(1, cvstring.length() - 1);
        }
        List v = new ArrayList();
        int counter = 0;
        // Splits on every comma, so empty fields survive: "a,,b" gives a, an empty string and b.
        for (int i = 1; i <= cvstring.length(); i++) {
            String c = cvstring.substring(i - 1, i);
            if (c.equalsIgnoreCase(",")) {
                v.add(cvstring.substring(counter, i - 1));
                counter = i;
            }
        }

        // The last field is added even when empty, so "a," gives a and an empty string; a null
        // input gives an empty array.
        int lastIndex = cvstring.lastIndexOf(",");
        String lastString = cvstring.substring(lastIndex + 1, cvstring.length());

        v.add(lastString);

        int size = v.size(); // Size of the Array
        String[] csvArray = new String[size]; // String Array
        // Fill the Array up
        Iterator e = v.iterator();
        int index = 0;
        while (e.hasNext()) {
            String s = (String) e.next();
            csvArray[index] = s.trim();
            index++;
        }

        return csvArray;
    }

    /**
     * Translate the placemnet if necessary.
     *
     * @param placement the placemnet
     * @param ownSize the size of the object
     * @param size the available size
     * @return the position
     */
    public static int resolvePlacement(int placement, int ownSize, int size) {
        // Non-negative values are absolute positions; negative values are the named placement
        // codes.
        if (placement >= 0) {
            return placement;
        }
        if (placement == LEFT || placement == TOP) {
            return 0;
        }
        if (placement == RIGHT || placement == BUTTOM) {
            // RIGHT and BUTTOM put the far edge against the end; width 100 in 400 gives 300.
            return size - ownSize;
        }
        // the default is CENTER !!
        return (size / 2) - (ownSize / 2);
    }

    /**
     * Translate placement string to internal int code.
     *
     * @param str the pattern string
     * @return the position
     */
    public static int translatePlacement(String str) {
        if (str.equalsIgnoreCase("top")) {
            return TOP;
        }
        if (str.equalsIgnoreCase("bottom")) {
            return BUTTOM;
        }
        if (str.equalsIgnoreCase("left")) {
            return LEFT;
        }
        if (str.equalsIgnoreCase("right")) {
            return RIGHT;
        }
        if (str.equalsIgnoreCase("center")) {
            return CENTER;
        }

        // A string that is neither a keyword nor a number gives 0, meaning the top or left edge.
        int number = 0;
        try {
            number = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            number = 0;
            logger.error("Placement must be top,buttom,left,right,center or a number.", e);
        }

        return number;
    }
}
