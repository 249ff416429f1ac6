/*
 * Tab bar definition for the GUI. Tabs are added one at a time with addTab. resolveStyle later
 * looks up the tab style named by styleRef and copies its images, fonts, colours and text
 * placement into this object. Until resolveStyle succeeds, every style-derived getter returns
 * null. The fonts and colours are copied from fields that StyleTabData fills in its own
 * resolveReferences, so that step must run first or they copy as null.
 */
package com.milaren.clientgui.reader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TabsData extends GUIProto {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.reader.TabsData");
    public static final String PARAMETER_STYLE_REF = "style_reference";
    public static final String PARAMETER_ID = "id";
    public static final String PARAMETER_NAME = "name";
    public static final String PARAMETER_POSITION = "position";
    public static final String PARAMETER_GUIFUNCTION = "guifunction";

    private final String styleRef;
    private String selectedImage = null;
    private String nonSelectedImage = null;
    private String disabledImage = null;
    private String startImage = null;
    private String endImage = null;
    private String filler = null;
    /**
     * Tabs in the order addTab was called; getTabs returns this live list, not a copy.
     */
    private final List<TabData> tabs = new ArrayList<TabData>();
    private Font selectedFont = null;
    private Font nonSelectedFont = null;
    private Font disabledFont = null;
    private Color selectedFontColor = null;
    private Color nonSelectedFontColor = null;
    private Color disabledFontColor = null;
    private String textplacement;

    TabsData(final String styleRef) {
        super(GuiProtoType.GUI_TAB);
        this.styleRef = styleRef;
    }

    public void addTab(final TabData tab) {
        this.tabs.add(tab);
    }

    public List<TabData> getTabs() {
        return this.tabs;
    }

    public String getNonSelectedImage() {
        return this.nonSelectedImage;
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    public Font getNonSelectedFont() {
        return nonSelectedFont;
    }

    public Font getDisabledFont() {
        return disabledFont;
    }

    public Color getSelectedFontColor() {
        return selectedFontColor;
    }

    public Color getNonSelectedFontColor() {
        return nonSelectedFontColor;
    }

    public Color getDisabledFontColor() {
        return disabledFontColor;
    }

    /**
     * Always returns the origin; no position is stored for the tab bar.
     */
    public Point getXYPoint() {
        return new Point(0, 0);
    }

    public String getSelectedImage() {
        return selectedImage;
    }

    public String getStartImage() {
        return startImage;
    }

    public String getEndImage() {
        return endImage;
    }

    public String getDisabledImage() {
        return disabledImage;
    }

    public String getFiller() {
        return filler;
    }

    public String getTextPlacement() {
        return this.textplacement;
    }

    /**
     * Returns false and logs an error when the reference names no style. A style of another type
     * fails the StyleTabData cast, is caught below and also returns false.
     */
    @Override
    public boolean resolveStyle(final StyleData styleData) {
        try {
            final StyleTabData std = (StyleTabData) styleData.getStyle(this.styleRef);
            if (std == null) {
                logger.error("style not found : {}. On {}", this.styleRef, this);
                return false;
            }
            this.nonSelectedImage = std.getNonSelectedImage();
            this.selectedImage = std.getSelectedImage();
            this.startImage = std.getStartImage();
            this.endImage = std.getEndImage();
            this.disabledImage = std.getdisabledImage();
            this.filler = std.getFiller();
            this.selectedFont = std.getSelectedFont();
            this.nonSelectedFont = std.getNonSelectedFont();
            this.disabledFont = std.getDisabledFont();
            this.selectedFontColor = std.getSelectedFontColor();
            this.nonSelectedFontColor = std.getNonSelectedFontColor();
            this.disabledFontColor = std.getDisabledFontColor();
            // Never null after a successful resolve, because StyleTabData substitutes
            // "center,center" when no placement was set.
            this.textplacement = std.getTextPlacement();
            return true;

        } catch (Exception e) {
            logger.error("Could not resolve references " + this.styleRef + " for the tab ", e);
            return false;
        }
    }
}
