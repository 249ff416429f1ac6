/*
 * Looks up GUI default values by key in the GUI_defaults resource bundle.
 */
package com.milaren.clientgui.reader;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GUIProperty {

    private static final Logger logger = LoggerFactory.getLogger(GUIProperty.class.getName());

    private static final String PROPERTYFILE = "GUI_defaults";

    /**
     * Default fontnames on each style from a gui.xml will be read from this property.
     */
    public static final String PROPERTY_STYLE_FONT_BOLD = "style_font_bold";
    public static final String PROPERTY_STYLE_FONT_ITALIC = "style_font_italic";
    public static final String PROPERTY_STYLE_FONT_SIZE = "style_font_size";
    public static final String PROPERTY_STYLE_FONT_NAME = "style_font_name";
    public static final String PROPERTY_STYLE_FONT_COLOR = "style_font_color";
    public static final String PROPERTY_STYLE_COLOR = "default_color";

    /**
     * Keys for the default x and y placement, read by GUIItemData when an item has no position of
     * its own.
     */
    public static final String PROPERTY_ITEM_XPLACEMENT = "item_xplacement";
    public static final String PROPERTY_ITEM_YPLACEMENT = "item_yplacement";

    /**
     * “missing_image” - asset does not exist.
     */
    public static final String PROPERTY_MISSING_IMAGE = "missing_image";

    public static String getDefaultProperty(String key) {
        // reads the value from the GUI defaults resource bundle; null if missing
        String prop = null;
        try {
           // The bundle is looked up on each call; a missing bundle and a missing key both land in
           // the catch below, so the error is logged rather than thrown. GUIItemData.setPosition
           // then parses the null as a number and logs that failure too.
           ResourceBundle resource = ResourceBundle.getBundle(PROPERTYFILE);
            prop = resource.getString(key);
        } catch (MissingResourceException e) {
            logger.error("Missing " +PROPERTYFILE+ " resource. The resource file might not exist or the key, " + key + ",  is missing. This is a fatal error and the gui might not work.", e);
        }
        return prop;
    }

	
}
