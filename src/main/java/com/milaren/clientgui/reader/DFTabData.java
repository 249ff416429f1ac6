/*
 * Mutable appearance data for a tab-panel proto: images, fonts and colours for the selected,
 * non-selected and disabled states, plus text placement, a point and a position, all public
 * fields.
 */
package com.milaren.clientgui.reader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;

public class DFTabData extends GUIProto {

    public int textPlacementX;
    public int textPlacementY;

    public BufferedImage selectedImage;
    public BufferedImage nonSelectedImage;
    public BufferedImage filler;
    public BufferedImage startImage;
    public BufferedImage endImage;
    public BufferedImage disabledImage;
    public Point point;
    public int position;

    public Font selectedFont;
    public Font nonSelectedFont;
    public Font disabledFont;

    public Color selectedFontColor;
    public Color nonSelectedFontColor;
    public Color disabledFontColor;

    public DFTabData(String id, String name) {
        super(GuiProtoType.GUI_TABPANEL, id, name);
    }

    /**
     * Creates the Point on first use and later moves that same object, so anyone holding the
     * reference sees the new location.
     */
    public void setXYPoint(int x, int y) {
        if (point == null)
            point = new Point(x, y);
        else
            point.setLocation(x, y);
    }

    public void setPosition(int pos) {
        position = pos;
    }

}
