/*
 * Holds the text settings of a measurement editor item. The builder copies one tag attribute per
 * field and the id from the same tag, and the constructor copies those values across unchanged.
 * Values are kept as the raw strings from the tag, with no default supplied for any of them. There
 * are no setters, so the data does not change after construction.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.ProtoId;
import com.milaren.reader.Tag;

public class MeasurementEditorData extends GUIItemData {
    /**
     * Header texts, read from the header attributes.
     */
    private String headerExport;
    private String headerFrom;
    private String headerLength;
    private String headerOffset;
    private String headerOrientation;
    private String headerPlane;
    private String headerTo;
    /**
     * Tooltip texts; tooltipAbort comes from the tooltipcancel attribute, not from one named
     * tooltipabort.
     */
    private String tooltipAbort;
    private String tooltipCreate;
    private String tooltipDelete;
    /**
     * Kept as strings and not parsed to booleans; the is...Enabled getters return them unchanged.
     */
    private String enabledExport;
    private String enabledOffset;
    private String enabledPlane;
    /**
     * Texts for creating and editing the to and from ends, with point and component variants for
     * creation.
     */
    private String textCreateToPoint;
    private String textCreateToComponent;
    private String textEditToPoint;
    private String textCreateFromPoint;
    private String textCreateFromComponent;
    private String textEditFromPoint;

    /**
     * Leaves every field null and calls the superclass no-arg constructor implicitly, so no id is
     * taken from a tag.
     */
    public MeasurementEditorData() {
    }

    /**
     * Copies each builder value as is; nothing is checked or defaulted here.
     */
    public MeasurementEditorData(Builder builder) {
        super(builder.id);
        this.headerExport = builder.headerExport;
        this.headerFrom = builder.headerFrom;
        this.headerLength = builder.headerLength;
        this.headerOffset = builder.headerOffset;
        this.headerOrientation = builder.headerOrientation;
        this.headerPlane = builder.headerPlane;
        this.headerTo = builder.headerTo;
        this.tooltipAbort = builder.tooltipAbort;
        this.tooltipCreate = builder.tooltipCreate;
        this.tooltipDelete = builder.tooltipDelete;
        this.enabledExport = builder.enabledExport;
        this.enabledOffset = builder.enabledOffset;
        this.enabledPlane = builder.enabledPlane;
        this.textCreateToPoint = builder.textCreateToPoint;
        this.textCreateToComponent = builder.textCreateToComponent;
        this.textEditToPoint = builder.textEditToPoint;
        this.textCreateFromPoint = builder.textCreateFromPoint;
        this.textCreateFromComponent = builder.textCreateFromComponent;
        this.textEditFromPoint = builder.textEditFromPoint;
    }

    public String getHeaderExport() {
        return headerExport;
    }

    public String getHeaderFrom() {
        return headerFrom;
    }

    public String getHeaderLength() {
        return headerLength;
    }

    public String getHeaderOffset() {
        return headerOffset;
    }

    public String getHeaderOrientation() {
        return headerOrientation;
    }

    public String getHeaderPlane() {
        return headerPlane;
    }

    public String getHeaderTo() {
        return headerTo;
    }

    public String getTooltipAbort() {
        return tooltipAbort;
    }

    public String getTooltipCreate() {
        return tooltipCreate;
    }

    public String getTooltipDelete() {
        return tooltipDelete;
    }

    /**
     * Returns the raw enabledexport attribute string, so callers must interpret it themselves.
     */
    public String isExportEnabled() {
        return enabledExport;
    }

    /**
     * Raw enabledoffset string, not a boolean.
     */
    public String isOffsetEnabled() {
        return enabledOffset;
    }

    /**
     * Raw enabledplane string, not a boolean.
     */
    public String isPlaneEnabled() {
        return enabledPlane;
    }

    public String getTextCreateToPoint() {
        return textCreateToPoint;
    }

    public String getTextCreateToComponent() {
        return textCreateToComponent;
    }

    public String getTextCreateFromPoint() {
        return textCreateFromPoint;
    }

    public String getTextCreateFromComponent() {
        return textCreateFromComponent;
    }

    public String getTextEditToPoint() {
        return textEditToPoint;
    }

    public String getTextEditFromPoint() {
        return textEditFromPoint;
    }

    public static class Builder implements com.milaren.util.Builder<MeasurementEditorData> {
        /**
         * Attribute names on the editor tag, one per text field; the builder constructor reads
         * each one once.
         */
        private static final String HEADER_EXPORT = "headerexport";
        private static final String HEADER_FROM = "headerfrom";
        private static final String HEADER_LENGTH = "headerlength";
        private static final String HEADER_OFFSET = "headeroffset";
        private static final String HEADER_ORIENTATION = "headerorientation";
        private static final String HEADER_PLANE = "headerplane";
        private static final String HEADER_TO = "headerto";
        /**
         * The attribute name is tooltipcancel, while the field it fills is tooltipAbort.
         */
        private static final String TOOLTIP_ABORT = "tooltipcancel";
        private static final String TOOLTIP_CREATE = "tooltipcreate";
        private static final String TOOLTIP_DELETE = "tooltipdelete";
        private static final String ENABLED_EXPORT = "enabledexport";
        private static final String ENABLED_OFFSET = "enabledoffset";
        private static final String ENABLED_PLANE = "enabledplane";
        private static final String TEXT_CREATE_TO_POINT = "textcreatetopoint";
        private static final String TEXT_CREATE_TO_COMPONENT = "textcreatetocomponent";
        private static final String TEXT_EDIT_TO_POINT = "textedittopoint";
        private static final String TEXT_CREATE_FROM_POINT = "textcreatefrompoint";
        private static final String TEXT_CREATE_FROM_COMPONENT = "textcreatefromcomponent";
        private static final String TEXT_EDIT_FROM_POINT = "texteditfrompoint";
        /**
         * The id is the only value not read from a single attribute; ProtoId.Builder derives it
         * from the same tag.
         */
        private ProtoId id;
        private Position position;
        private Layout layout;
        private String headerExport;
        private String headerFrom;
        private String headerLength;
        private String headerOffset;
        private String headerOrientation;
        private String headerPlane;
        private String headerTo;
        private String tooltipAbort;
        private String tooltipCreate;
        private String tooltipDelete;
        private String enabledExport;
        private String enabledOffset;
        private String enabledPlane;
        private String textCreateToPoint;
        private String textCreateToComponent;
        private String textEditToPoint;
        private String textCreateFromPoint;
        private String textCreateFromComponent;
        private String textEditFromPoint;

        /**
         * Reads all values in one pass over the attributes and never looks at child tags.
         */
        public Builder(Tag tag) {
            this.id = new ProtoId.Builder(tag).build();
            // No default is passed here, unlike the two-argument getParameter calls used elsewhere
            // in this package.
            this.headerExport = tag.getParameter(HEADER_EXPORT);
            this.headerFrom = tag.getParameter(HEADER_FROM);
            this.headerLength = tag.getParameter(HEADER_LENGTH);
            this.headerOffset = tag.getParameter(HEADER_OFFSET);
            this.headerOrientation = tag.getParameter(HEADER_ORIENTATION);
            this.headerPlane = tag.getParameter(HEADER_PLANE);
            this.headerTo = tag.getParameter(HEADER_TO);
            this.tooltipAbort = tag.getParameter(TOOLTIP_ABORT);
            this.tooltipCreate = tag.getParameter(TOOLTIP_CREATE);
            this.tooltipDelete = tag.getParameter(TOOLTIP_DELETE);
            this.enabledExport = tag.getParameter(ENABLED_EXPORT);
            this.enabledOffset = tag.getParameter(ENABLED_OFFSET);
            this.enabledPlane = tag.getParameter(ENABLED_PLANE);
            this.textCreateToPoint = tag.getParameter(TEXT_CREATE_TO_POINT);
            this.textCreateToComponent = tag.getParameter(TEXT_CREATE_TO_COMPONENT);
            this.textEditToPoint = tag.getParameter(TEXT_EDIT_TO_POINT);
            this.textCreateFromPoint = tag.getParameter(TEXT_CREATE_FROM_POINT);
            this.textCreateFromComponent = tag.getParameter(TEXT_CREATE_FROM_COMPONENT);
            this.textEditFromPoint = tag.getParameter(TEXT_EDIT_FROM_POINT);
        }

        @Override
        public MeasurementEditorData build() {
            // Each call builds a new instance from the builder's current values.
            return new MeasurementEditorData(this);
        }
    }
}
