/*
 * Holds the parsed data for an indicator item. The builder reads its id and a completer reference
 * from a tag, and a status display object can be attached later through the setter.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;

public class IndicatorData extends GUIItemData {

    private StatusIndicatorData statusshow;
    private String completerRef;

    public IndicatorData(Builder b) {
        super(b.id);
        // Stays null until setStatusShowData is called, so callers of getStatusShowData must
        // handle null.
        statusshow = null;
        this.completerRef = b.completerRef;
    }

    public String getCompleterRef() { return completerRef; }
    public void setStatusShowData(StatusIndicatorData statusshow) { this.statusshow = statusshow; }
    public StatusIndicatorData getStatusShowData() { return statusshow; }

    public static class Builder implements  com.milaren.util.Builder<IndicatorData> {
        private static final String PARAM_COMPLETER_REF = "completerRef";

        private ProtoId id;
        private String completerRef;

        public Builder(Tag tag) {
            this.id = new ProtoId.Builder(tag).build();
            // An absent parameter gives an empty string, not null.
            this.completerRef = tag.getParameter(PARAM_COMPLETER_REF, "");
        }

        @Override
        public IndicatorData build() {
            return new IndicatorData(this);
        }
    }
}
