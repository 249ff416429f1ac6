/*
 * Holds the parsed configuration of a rack frame controller: grid size, column and row settings,
 * slot placement strings and per-element sizes, kept in plain fields and four lists of inner-class
 * entries. Most string and size getters, and every list helper, first check the optional
 * IRackDataGetters; once one is set, they return its answers instead of the stored fields. The id,
 * the two counts and the four raw collections are never delegated. The builder in this package
 * creates the object, fills it through the setters and the live collections, and later callers
 * read it through the getters and helpers.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.proto.ProtoId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends the frame controller base so that a rack can be handled wherever generic frame data is
 * expected; the base also carries the frame type, element type and extra data.
 */
public class RackControllerData extends FrameControllerData {
    // rack controller
    private static final Logger logger = LoggerFactory.getLogger(RackControllerData.class);

    /**
     * The id and the column and row counts have no delegating getter, so they always reflect what
     * was set here, even when data getters are installed.
     */
    private String id;
    private Integer columnsNumber;
    private Integer rowsNumber;

    // columns
    private String columnsAvailabilityVar;
    /**
     * Default width applied at column level; it is a number, while the availability and per-column
     * width values are kept as strings.
     */
    private Integer columnDefaultWidth;
    private Collection<Column> columns;

    // rows
    private String rowsAvailabilityVar;
    private Integer rowDefaultHeight;
    private Collection<Row> rows;

    // slots
    private Collection<Slot> slots;

    // elements
    private String elementsHeightVar;
    private String elementsWidthVar;
    private String elementsGeoHeightVar;
    private String elementsGeoWidthVar;
    private String elementsLegalVar;
    private String elementsFixedVar;
    private String elementsPositionX;
    private String elementsPositionY;
    private Collection<Element> elements;

    /**
     * Optional override source: when non-null, the delegating getters and helpers ignore the
     * stored fields entirely.
     */
    private IRackDataGetters dataGetters;

    // *************************************************************************
    // CONSTRUCTOR
    // *************************************************************************

    public RackControllerData(FrameControllerType frametype, ProtoId protoId) {
        // The frame type and proto id are handed to the base class before the lists are created,
        // so the base is set up first.
        super(frametype, protoId);
        // The four lists start empty rather than null, so a builder can call getColumns().add(...)
        // and the others straight away; the setters may later replace them.
        columns = new ArrayList<>();
        rows = new ArrayList<>();
        slots = new ArrayList<>();
        elements = new ArrayList<>();

        logger.debug("new RackControllerXMLData");
    }

    // *************************************************************************

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // *************************************************************************

    public Integer getColumnsNumber() {
        return columnsNumber;
    }

    public void setColumnsNumber(Integer columnsNumber) {
        this.columnsNumber = columnsNumber;
    }

    // *************************************************************************

    public Integer getRowsNumber() {
        return rowsNumber;
    }

    public void setRowsNumber(Integer rowsNumber) {
        this.rowsNumber = rowsNumber;
    }

    // *************************************************************************

    public String getColumnsAvailabilityVar() {
        // Same delegation pattern as every other *Var getter: a non-null dataGetters wins, even if
        // this field was set from the tag.
        if (dataGetters != null) {
            return dataGetters.getColumnsAvailabilityVar();
        }
        // Reached only with no data getters installed; null if the setter was never called.
        return columnsAvailabilityVar;
    }

    public void setColumnsAvailabilityVar(String columnsAvailabilityVar) {
        this.columnsAvailabilityVar = columnsAvailabilityVar;
    }

    // *************************************************************************

    public Integer getColumnDefaultWidth() {
        if (dataGetters != null) {
            return dataGetters.getColumnDefaultWidth();
        }
        return columnDefaultWidth;
    }

    public void setColumnDefaultWidth(Integer columnDefaultWidth) {
        this.columnDefaultWidth = columnDefaultWidth;
    }

    // *************************************************************************

    public Collection<Column> getColumns() {
        // Returns the live list, not a copy; the builder appends parsed columns through this
        // reference, and the column helper streams it.
        return columns;
    }

    /**
     * Replacing the list with null would make getColumnsGeoWidth throw a NullPointerException once
     * it streams it without data getters.
     */
    public void setColumns(Collection<Column> columns) {
        this.columns = columns;
    }

    // *************************************************************************

    public String getRowsAvailabilityVar() {
        if (dataGetters != null) {
            return dataGetters.getRowsAvailabilityVar();
        }
        return rowsAvailabilityVar;
    }

    public void setRowsAvailabilityVar(String rowsAvailabilityVar) {
        this.rowsAvailabilityVar = rowsAvailabilityVar;
    }

    // *************************************************************************

    public Integer getRowDefaultHeight() {
        if (dataGetters != null) {
            return dataGetters.getRowDefaultHeight();
        }
        return rowDefaultHeight;
    }

    public void setRowDefaultHeight(Integer rowDefaultHeight) {
        this.rowDefaultHeight = rowDefaultHeight;
    }

    // *************************************************************************

    public Collection<Row> getRows() {
        // Live list, read in insertion order by getRowsGeoHeight.
        return rows;
    }

    public void setRows(Collection<Row> rows) {
        this.rows = rows;
    }

    // *************************************************************************

    public Collection<Slot> getSlots() {
        // Live list; the five getSlots* helpers each stream it, so they all see slots in the same
        // order.
        return slots;
    }

    public void setSlots(Collection<Slot> slots) {
        this.slots = slots;
    }

    // *************************************************************************

    public String getElementsHeightVar() {
        if (dataGetters != null) {
            return dataGetters.getElementsHeightVar();
        }
        return elementsHeightVar;
    }

    public void setElementsHeightVar(String elementsHeightVar) {
        this.elementsHeightVar = elementsHeightVar;
    }

    // *************************************************************************

    public String getElementsWidthVar() {
        if (dataGetters != null) {
            return dataGetters.getElementsWidthVar();
        }
        return elementsWidthVar;
    }

    public void setElementsWidthVar(String elementsWidthVar) {
        this.elementsWidthVar = elementsWidthVar;
    }

    // *************************************************************************

    public String getElementsGeoHeightVar() {
        if (dataGetters != null) {
            return dataGetters.getElementsGeoHeightVar();
        }
        return elementsGeoHeightVar;
    }

    public void setElementsGeoHeightVar(String elementsGeoHeightVar) {
        this.elementsGeoHeightVar = elementsGeoHeightVar;
    }

    // *************************************************************************

    public String getElementsGeoWidthVar() {
        if (dataGetters != null) {
            return dataGetters.getElementsGeoWidthVar();
        }
        return elementsGeoWidthVar;
    }

    public void setElementsGeoWidthVar(String elementsGeoWidthVar) {
        this.elementsGeoWidthVar = elementsGeoWidthVar;
    }

    // *************************************************************************

    public String getElementsLegalVar() {
        if (dataGetters != null) {
            return dataGetters.getElementsLegalVar();
        }
        return elementsLegalVar;
    }

    public void setElementsLegalVar(String elementsLegalVar) {
        this.elementsLegalVar = elementsLegalVar;
    }

    // *************************************************************************

    public String getElementsFixedVar() {
        if (dataGetters != null) {
            return dataGetters.getElementsFixedVar();
        }
        return elementsFixedVar;
    }

    public void setElementsFixedVar(String elementsFixedVar) {
        this.elementsFixedVar = elementsFixedVar;
    }

    // *************************************************************************

    public String getElementsPositionX() {
        if (dataGetters != null) {
            return dataGetters.getElementsPositionX();
        }
        return elementsPositionX;
    }

    public void setElementsPositionX(String elementsPositionX) {
        this.elementsPositionX = elementsPositionX;
    }

    // *************************************************************************

    public String getElementsPositionY() {
        if (dataGetters != null) {
            return dataGetters.getElementsPositionY();
        }
        return elementsPositionY;
    }

    public void setElementsPositionY(String elementsPositionY) {
        this.elementsPositionY = elementsPositionY;
    }

    // *************************************************************************

    public Collection<Element> getElements() {
        // Live list that feeds both getElementsStaticHeight and getElementsStaticWidth.
        return elements;
    }

    public void setElements(Collection<Element> elements) {
        this.elements = elements;
    }

    // *************************************************************************
    // INNER CLASS FOR RACK
    // *************************************************************************

    public class Column {
        /**
         * Column entries are non-static inner objects, so each one must be created through an
         * existing instance, as in data.new Column().
         */
        private Integer number;
        private String geoWidthVar;

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }

        public String getGeoWidthVar() {
            return geoWidthVar;
        }

        public void setGeoWidthVar(String geoWidthVar) {
            this.geoWidthVar = geoWidthVar;
        }

        @Override
        public String toString() {
            // The leading line separator makes each entry start a fresh line when the whole
            // columns list is printed inside the outer toString.
            return System.lineSeparator()
                    + "Column [number=" + number
                    + ", geoWidthVar=" + geoWidthVar
                    + "]";
        }
    }

    public class Row {
        /**
         * Row entry, built like Column through data.new Row(); number and geoHeightVar come from
         * each child tag.
         */
        private Integer number;
        private String geoHeightVar;

        public Integer getNumber() {
            return number;
        }

        public void setNumber(Integer number) {
            this.number = number;
        }

        public String getGeoHeightVar() {
            return geoHeightVar;
        }

        public void setGeoHeightVar(String geoHeightVar) {
            this.geoHeightVar = geoHeightVar;
        }

        @Override
        public String toString() {
            return System.lineSeparator()
                    + "Row [number=" + number
                    + ", geoHeightVar=" + geoHeightVar
                    + "]";
        }
    }

    public class Slot {
        /**
         * Slot position and offset values are stored as raw strings; no parsing happens here.
         */
        private String role;
        private String positionX;
        private String offsetX;
        private String positionY;
        private String offsetY;

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getPositionX() {
            return positionX;
        }

        public void setPositionX(String positionX) {
            this.positionX = positionX;
        }

        public String getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(String offsetX) {
            this.offsetX = offsetX;
        }

        public String getPositionY() {
            return positionY;
        }

        public void setPositionY(String positionY) {
            this.positionY = positionY;
        }

        public String getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(String offsetY) {
            this.offsetY = offsetY;
        }

        @Override
        public String toString() {
            return System.lineSeparator()
                    + "Slot [role=" + role
                    + ", positionX=" + positionX
                    + ", offsetX=" + offsetX
                    + ", positionY=" + positionY
                    + ", offsetY=" + offsetY
                    + "]";
        }
    }

    public class Element {
        /**
         * Element entry keyed by toa; width and height are boxed Integers and feed the static size
         * maps below.
         */
        private String toa;
        private Integer width;
        private Integer height;

        public String getToa() {
            return toa;
        }

        public void setToa(String toa) {
            this.toa = toa;
        }

        public Integer getWidth() {
            return width;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }

        public Integer getHeight() {
            return height;
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        @Override
        public String toString() {
            return System.lineSeparator()
                    + "Element [toa=" + toa
                    + ", width=" + width
                    + ", height=" + height
                    + "]";
        }
    }

    // *************************************************************************
    // HELPERS
    // *************************************************************************

    public List<String> getSlotsRole() {
        // Without data getters, the result has one entry per slot in list order; for slots with
        // roles "a" then "b" it is ["a", "b"], and an empty slot list gives an empty list.
        if (dataGetters != null) {
            return dataGetters.getSlotsRole();
        }
        return getSlots()
                .stream()
                .map(Slot::getRole)
                .collect(Collectors.toList());
    }

    /**
     * Same index alignment as getSlotsRole: entry i of every getSlots* list comes from slot i.
     */
    public List<String> getSlotsOffsetX() {
        if (dataGetters != null) {
            return dataGetters.getSlotsOffsetX();
        }
        return getSlots()
                .stream()
                .map(Slot::getOffsetX)
                .collect(Collectors.toList());
    }

    public List<String> getSlotsOffsetY() {
        if (dataGetters != null) {
            return dataGetters.getSlotsOffsetY();
        }
        return getSlots()
                .stream()
                .map(Slot::getOffsetY)
                .collect(Collectors.toList());
    }

    public List<String> getSlotsPositionX() {
        if (dataGetters != null) {
            return dataGetters.getSlotsPositionX();
        }
        return getSlots()
                .stream()
                .map(Slot::getPositionX)
                .collect(Collectors.toList());
    }

    public List<String> getSlotsPositionY() {
        if (dataGetters != null) {
            return dataGetters.getSlotsPositionY();
        }
        return getSlots()
                .stream()
                .map(Slot::getPositionY)
                .collect(Collectors.toList());
    }

    /**
     * One entry per column in list order, not indexed by column number; columns stored as numbers
     * 2 then 1 give their geo widths in that order.
     */
    public List<String> getColumnsGeoWidth() {
        if (dataGetters != null) {
            return dataGetters.getColumnsGeoWidth();
        }
        return getColumns()
                .stream()
                .map(Column::getGeoWidthVar)
                .collect(Collectors.toList());
    }

    /**
     * Row counterpart of getColumnsGeoWidth, ordered by insertion, not by row number.
     */
    public List<String> getRowsGeoHeight() {
        if (dataGetters != null) {
            return dataGetters.getRowsGeoHeight();
        }
        return getRows()
                .stream()
                .map(Row::getGeoHeightVar)
                .collect(Collectors.toList());
    }

    /**
     * Builds a map keyed by toa; two elements sharing a toa make Collectors.toMap throw
     * IllegalStateException, and a null height makes it throw NullPointerException. Example:
     * elements (A, h=10) and (B, h=20) give {A=10, B=20}.
     */
    public Map<String, Integer> getElementsStaticHeight() {
        if (dataGetters != null) {
            return dataGetters.getElementsStaticHeight();
        }
        return getElements()
                .stream()
                .collect(Collectors.toMap(Element::getToa, Element::getHeight));
    }

    /**
     * Same rules as getElementsStaticHeight, mapping toa to width instead.
     */
    public Map<String, Integer> getElementsStaticWidth() {
        if (dataGetters != null) {
            return dataGetters.getElementsStaticWidth();
        }
        return getElements()
                .stream()
                .collect(Collectors.toMap(Element::getToa, Element::getWidth));
    }

    /**
     * Delegates when data getters are set; otherwise built from the stored counts, columns first,
     * then rows.
     */
    public Rectangle getRackDimension() {
        if (dataGetters != null) {
            return dataGetters.getRackDimension();
        }
        // Uses the stored counts, which are never delegated, so this fallback ignores any data
        // getters installed later.
        return new Rectangle(this.getColumnsNumber(), this.getRowsNumber());
    }

    // *************************************************************************
    // TO STRING
    // *************************************************************************

    @Override
    public String toString() {
        // Prints the raw fields, not the delegating getters, so with data getters installed the
        // text can differ from what the getters return.
        StringBuilder sb = new StringBuilder();
        sb.append("RackControllerXMLData [");
        sb.append(System.lineSeparator());

        sb.append("id=" + id + ", columnsNumber=" + columnsNumber + ", rowsNumber=" + rowsNumber);
        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());

        sb.append("columnsAvailabilityVar=" + columnsAvailabilityVar + ", columnDefaultWidth=" + columnDefaultWidth);
        sb.append(System.lineSeparator());
        // Concatenating the list calls each entry's toString, whose leading separator puts every
        // entry on its own line.
        sb.append("columns=" + columns);
        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());

        sb.append("rowsAvailabilityVar=" + rowsAvailabilityVar + ", rowDefaultHeight=" + rowDefaultHeight);
        sb.append(System.lineSeparator());
        sb.append("rows=" + rows);
        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());

        sb.append("slots=" + slots);
        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());

        sb.append("elementsHeightVar=" + elementsHeightVar
                + ", elementsWidthVar=" + elementsWidthVar
                + ", elementsGeoHeightVar=" + elementsGeoHeightVar
                + ", elementsGeoWidthVar=" + elementsGeoWidthVar
                + ", elementsLegalVar=" + elementsLegalVar
                + ", elementsFixedVar=" + elementsFixedVar
                + ", elementsPositionX=" + elementsPositionX
                + ", elementsPositionY=" + elementsPositionY);
        sb.append(System.lineSeparator());
        sb.append("elements=" + elements);
        sb.append(System.lineSeparator());

        sb.append("]");

        return sb.toString();
    }

    // *************************************************************************
    // DATA GETTERS
    // *************************************************************************

    public void setDataGetters(IRackDataGetters dataGetters) {
        // Can be called at any time; each later getter call checks the current value, and passing
        // null restores the stored fields.
        this.dataGetters = dataGetters;
    }
}
