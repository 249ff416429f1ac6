/*
 * Immutable width and height of a GUI layout, built from a tag's width and height parameters
 * through Builder.
 */
package com.milaren.clientgui.reader;

import com.milaren.reader.Tag;

public class GUILayout extends GUIProto {

    /**
     * Zero-sized layout with a null id.
     */
    public static final GUILayout DEFAULT_GUILAYOUT = new GUILayout(0, 0);

    private final int height, width;

    private String id;

    public GUILayout(GUILayout.Builder builder) {
        // Width and height come from the builder; the id is copied afterwards because the private
        // constructor does not take one.
        this(builder.width, builder.height);
        this.id = builder.id;
    }

    private GUILayout(int width, int height) {
        super(GuiProtoType.GUI_STYLE);
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String toString() {
        return "Width: " + this.width + " Height: " + this.height;
    }

    public static class Builder implements com.milaren.util.Builder<GUILayout> {

        public int width, height;

        public String id;

        public Builder(Tag tag) {
            id = tag.getParameter(GUIItemData.PARAMETER_ID);
            // A missing width or height parameter becomes "0"; a non-numeric value throws
            // NumberFormatException out of the constructor.
            this.width = Integer.parseInt(tag.getParameter(GUIItemData.WIDTH, "0"));
            this.height = Integer.parseInt(tag.getParameter(GUIItemData.HEIGTH, "0"));
        }

        @Override
        public GUILayout build() {
            return new GUILayout(this);
        }
    }
}
