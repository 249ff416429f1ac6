/*
 * Describes a chart viewer item read from a tag. The Builder reads the varid, exporter_id and
 * chartmodel attributes, then any position and layout children, and passes them to the
 * LayoutGuiItem superclass. The style is always the builder's default bar style, because no child
 * tag sets it.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;

public class ComponentChartData extends LayoutGuiItem {

    /**
     * Always GUIBarStyle.DEFAULT_STYLE as passed by the Builder.
     */
    private final GUIBarStyle style;
    private final String chartFile;

    public ComponentChartData(Builder builder) {
        super(builder.protoId, builder.layout, builder.position);
        setItemType("chartviewer");

        setVariable(builder.varId);

        this.style = builder.style;
        this.chartFile = builder.chartFile;

        setExporterID(builder.exportId);
    }

    public GUIBarStyle getStyle() {
        return style;
    }

    public String getChartModelFile() {
        return chartFile;
    }

    /**
     * Resolves the held style in place and always returns true. Unlike ComponentBarData, it does
     * not look up a style reference or call the superclass.
     */
    @Override
    public boolean resolveStyle(StyleData styleData) {
        if (style != null) {
            style.resolveStyle(styleData);
        }
        return true;
    }

    public static class Builder implements com.milaren.util.Builder<ComponentChartData> {
        private final ProtoId protoId;
        private final String varId;
        private final String exportId;
        private final String chartFile;

        private Position position = Position.DEFAULT_POSITION;
        private Layout layout = Layout.DEFAULT_LAYOUT;
        /**
         * Final and never reassigned, so every chart gets the default style.
         */
        private final GUIBarStyle style = GUIBarStyle.DEFAULT_STYLE;

        public Builder(Tag tag) {
            this.protoId = new ProtoId.Builder(tag).build();
            this.varId = tag.getParameter("varid");
            this.exportId = tag.getParameter("exporter_id");
            this.chartFile = tag.getParameter("chartmodel");

            parseChildren(tag);
        }


        /**
         * Only position and layout children are read, and a later one of each overrides an earlier
         * one.
         */
        private void parseChildren(Tag tag) {
            for (Tag childTag : tag) {
                if (childTag.nameIs("position")) {
                    this.position = new Position.Builder(childTag).build();
                }
                else if (childTag.nameIs("layout")) {
                    layout = new Layout.Builder(childTag).build();
                }
            }


        }

        public ComponentChartData build() {
            return new ComponentChartData(this);
        }

    }
}
