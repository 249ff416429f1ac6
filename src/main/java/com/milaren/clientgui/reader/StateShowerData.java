/*
 * Describes a state shower: an id, fixed x and y positions and a style reference. resolveStyle
 * must run before getImagePath or isUnsetEnabled, because both read the style that it looks up.
 */
package com.milaren.clientgui.reader;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateShowerData extends GUIProto {
    private static final Logger logger = LoggerFactory.getLogger(StateShowerData.class);

    /** Identifier for stateshower. */
    public static final String PARAMETER_ID = "id";
    /** Style id for the stateshower. */
    public static final String PARAMETER_STYLE_REF = "style_reference";

    /** X position of stateshower. */
    public static final String PARAMETER_XPOSITION = "xPosition";
    /** Y position of stateshower. */
    public static final String PARAMETER_YPOSITION = "yPosition";

    private final String styleRef;
    private final int xPosition;
    private final int yPosition;

    private Map<String, String> imagePaths;

    private StyleStateShowerData style = null;

    public StateShowerData(String id, String styleRef, int x, int y) {
        super(GuiProtoType.GUI_STATESHOWER, id, id);
        this.styleRef = styleRef;
        this.xPosition = x;
        this.yPosition = y;
    }

    public String getImagePath(String imageId) {
        String imagePath = null;

        // The image table is taken from the style on the first call and reused on every later
        // call.
        if (this.imagePaths == null) {
            this.imagePaths = this.style.addStandardImages();
        }

        boolean contains = this.imagePaths.containsKey(imageId);
        if (contains) {
            imagePath = this.imagePaths.get(imageId);
        } else {
            // An unknown image id is logged and yields null, so callers must handle a null path.
            logger.error("No image path defined for '{}'", imageId);
        }

        return imagePath;
    }

    public int getXPosition() {
        return this.xPosition;
    }

    public int getYPosition() {
        return this.yPosition;
    }

    public boolean isUnsetEnabled() {
        return this.style.isUnsetEnabled();
    }

    @Override
    public boolean resolveStyle(StyleData styledata) {
        // The style is cast to StyleStateShowerData, so the referenced style must be of that kind
        // or the cast throws ClassCastException.
        style = (StyleStateShowerData) styledata.getStyle(styleRef);
        return true;
    }

}
