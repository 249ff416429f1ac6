/*
 * Holds one bar label read from a tag: variable id, position, text and id. If the tag has no id,
 * the id becomes the position as text.
 */
package com.milaren.clientgui.reader;

import com.milaren.reader.Tag;

public class ComponentBarLabel {

    private final String id;
    private final String varId;
    private final int position;
    private final String text;

    public ComponentBarLabel(Builder builder) {
        // With no id attribute and position 4, the id is "4".
        this.id = (builder.id != null) ? builder.id : "" + builder.position;
        this.varId = builder.varId;
        this.position = builder.position;
        this.text = builder.text;
    }

    public String getVarId() {
        return varId;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    public static class Builder implements com.milaren.util.Builder<ComponentBarLabel> {
        /**
         * Public and not final, unlike the other fields, so it can be reassigned before build().
         */
        public String id;
        private final String varId;
        private final int position;
        private final String text;


        public Builder(Tag tag) {
            this.varId = tag.getParameter("varid");
            // Defaults to 0; a non-numeric position makes the Builder constructor throw
            // NumberFormatException.
            this.position = Integer.parseInt(tag.getParameter("position", "0"));
            this.text = tag.getParameter("text");
            this.id = tag.getParameter("id");
        }


        public ComponentBarLabel build() {
            return new ComponentBarLabel(this);
        }
    }
}
