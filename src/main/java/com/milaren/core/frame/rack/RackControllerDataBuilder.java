/*
 * Turns a parsed rack tag into a RackControllerData by reading the root attributes and then
 * dispatching each child tag by name. The columns, rows and elements sections set their
 * section-level values on the data object and then append one entry per child tag. The slots
 * section only appends entries, and the extradata section hands off to the shared extra-data
 * parser. Numeric attributes go through Integer.parseInt, so a missing or non-numeric one aborts
 * the build with NumberFormatException. All methods are static and write only into the data object
 * passed along.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.core.state.StateConstants;
import com.milaren.reader.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackControllerDataBuilder {

    private static final Logger logger = LoggerFactory.getLogger(RackControllerDataBuilder.class);

    // rack tags
    private static final String RACK_ID = "id";
    /**
     * The root attribute name and the child section tag name share the literal "columns", and
     * likewise "rows"; RACK_* is read as an attribute and the other as a tag name.
     */
    private static final String RACK_COLUMNS = "columns";
    private static final String RACK_ROWS = "rows";

    private static final String COLUMNS = "columns";
    private static final String ROWS = "rows";

    // columns and rows tags
    private static final String AVAILABILITY = "availability";
    private static final String DEFAULT_WIDTH = "defaultwidth";
    private static final String DEFAULT_HEIGHT = "defaultheight";

    /**
     * Attribute read from every child of a columns or rows tag; it must parse as an integer.
     */
    private static final String NUMBER = "no";
    private static final String GEO_WIDTH = "geowidth";
    private static final String GEO_HEIGHT = "geoheight";

    // slots elements
    private static final String SLOTS = "slots";
    private static final String SLOT_ROLE = "role";
    private static final String SLOT_POS_X = "positionx";
    private static final String SLOT_POS_Y = "positiony";
    private static final String SLOT_OFFSET_X = "offsetx";
    private static final String SLOT_OFFSET_Y = "offsety";

    // elements tags
    private static final String ELEMENTS = "elements";
    /**
     * Attribute names on the elements section tag; ELEMENT_HEIGHT and ELEMENT_WIDTH repeat the
     * same literals but are read from each element child.
     */
    private static final String ELEMENTS_HEIGHT = "height";
    private static final String ELEMENTS_WIDTH = "width";
    private static final String ELEMENTS_GEO_HEIGHT = "geoheight";
    private static final String ELEMENTS_GEO_WIDTH = "geowidth";
    private static final String ELEMENTS_LEGAL = "legal";
    private static final String ELEMENTS_FIXED = "fixed";
    private static final String ELEMENTS_POS_CTRL_X = "positioncontrolx";
    private static final String ELEMENTS_POS_CTRL_Y = "positioncontroly";

    // element tags
    private static final String ELEMENT_TOA = "toa";
    private static final String ELEMENT_WIDTH = "width";
    private static final String ELEMENT_HEIGHT = "height";

    private static final String EXTRADATA = "extradata";

    /**
     * Private so the class is used only through the static build method.
     */
    private RackControllerDataBuilder() {

    }

    // *************************************************************************
    // BUILD
    // *************************************************************************

    public static FrameControllerData build(Tag tag) {
        // The proto id uses the two-argument getParameter with "rack" as the second argument,
        // while parseRackController stores the id with the one-argument form, so the two reads can
        // differ.
        ProtoId protoId = new ProtoId(tag.getParameter(RACK_ID, "rack"));
        RackControllerData data = new RackControllerData(FrameControllerData.FrameControllerType.RACK, protoId);

        populateData(data, tag);

        return data;
    }

    // *************************************************************************
    // POPULATE DATA FROM XML TAG
    // *************************************************************************

    private static void populateData(RackControllerData data, Tag tag) {
        // Root attributes are read before any child section, so the counts are set even when
        // parsing later fails inside a section.
        parseRackController(tag, data);

        for (Tag subTag : tag) {
            switch (subTag.getName()) {
                case COLUMNS:
                    parseColumns(subTag, data);
                    break;

                case ROWS:
                    parseRows(subTag, data);
                    break;

                case SLOTS:
                    parseSlots(subTag, data);
                    break;

                case ELEMENTS:
                    parseElements(subTag, data);
                    break;

                case EXTRADATA:
                    parseExtraData(subTag, data);
                    break;

                // Unknown child tags are logged and skipped; parsing continues with the next
                // sibling.
                default:
                    logger.error("unexpected element: {}", subTag);
            }
        }
    }

    private static void parseRackController(Tag tag, RackControllerData data) {
        // One-argument read, with no fallback like the one used for the proto id in build.
        data.setId(tag.getParameter(RACK_ID));

        data.setElementType(StateConstants.ElementType.ET_FRAME);

        // Both counts are required: a null or non-integer value throws NumberFormatException and
        // stops the build.
        Integer columnsNumber = Integer.parseInt(tag.getParameter(RACK_COLUMNS));

        data.setColumnsNumber(columnsNumber);

        Integer rowsNumber = Integer.parseInt(tag.getParameter(RACK_ROWS));

        data.setRowsNumber(rowsNumber);
    }

    private static void parseColumns(Tag tag, RackControllerData data) {
        String columnsAvailabilityVar = tag.getParameter(AVAILABILITY);
        data.setColumnsAvailabilityVar(columnsAvailabilityVar);

        // Required integer; a columns tag without defaultwidth fails here before any column is
        // added.
        Integer columnsDefaultWidth = Integer.parseInt(tag.getParameter(DEFAULT_WIDTH));
        data.setColumnDefaultWidth(columnsDefaultWidth);

        // Every child is treated as a column, whatever its name; a second columns tag appends more
        // columns and overwrites the availability and default width.
        for (Tag subTag : tag) {
            // parse children
            RackControllerData.Column columnChild = parseColumnChild(subTag, data);
            data.getColumns().add(columnChild);
        }
    }

    private static RackControllerData.Column parseColumnChild(Tag tag, RackControllerData data) {
        // Column is a non-static inner class, so it must be created through the data instance.
        RackControllerData.Column child = data.new Column();

        Integer number = Integer.parseInt(tag.getParameter(NUMBER));
        child.setNumber(number);

        String geoWidth = tag.getParameter(GEO_WIDTH);
        child.setGeoWidthVar(geoWidth);

        return child;
    }

    private static void parseRows(Tag tag, RackControllerData data) {
        String rowsAvailabilityVar = tag.getParameter(AVAILABILITY);
        data.setRowsAvailabilityVar(rowsAvailabilityVar);

        // Required integer, as for columns; defaultheight is read from the rows tag.
        Integer rowsDefaultHeight = Integer.parseInt(tag.getParameter(DEFAULT_HEIGHT));
        data.setRowDefaultHeight(rowsDefaultHeight);

        for (Tag subTag : tag) {
            RackControllerData.Row rowChild = parseRowChild(subTag, data);
            data.getRows().add(rowChild);
        }
    }

    private static RackControllerData.Row parseRowChild(Tag tag, RackControllerData data) {
        RackControllerData.Row child = data.new Row();

        Integer number = Integer.parseInt(tag.getParameter(NUMBER));
        child.setNumber(number);

        String geoHeight = tag.getParameter(GEO_HEIGHT);
        child.setGeoHeightVar(geoHeight);

        return child;
    }

    private static void parseSlots(Tag tag, RackControllerData data) {
        // Slots have no section-level attributes; each child adds one Slot, and the attributes are
        // stored as strings without checks.
        for (Tag subTag : tag) {
            // get slot element
            RackControllerData.Slot slot = data.new Slot();

            // parse slot attributes
            String role = subTag.getParameter(SLOT_ROLE);
            slot.setRole(role);

            String posX = subTag.getParameter(SLOT_POS_X);
            slot.setPositionX(posX);

            String posY = subTag.getParameter(SLOT_POS_Y);
            slot.setPositionY(posY);

            String offsetX = subTag.getParameter(SLOT_OFFSET_X);
            slot.setOffsetX(offsetX);

            String offsetY = subTag.getParameter(SLOT_OFFSET_Y);
            slot.setOffsetY(offsetY);

            // save slot in a list
            data.getSlots().add(slot);
        }
    }

    private static void parseElements(Tag tag, RackControllerData data) {
        // All eight section attributes are stored as plain strings, with no parsing.
        String heightVar = tag.getParameter(ELEMENTS_HEIGHT);
        data.setElementsHeightVar(heightVar);

        String widthVar = tag.getParameter(ELEMENTS_WIDTH);
        data.setElementsWidthVar(widthVar);

        String geoWidthVar = tag.getParameter(ELEMENTS_GEO_WIDTH);
        data.setElementsGeoWidthVar(geoWidthVar);

        String geoHeightVar = tag.getParameter(ELEMENTS_GEO_HEIGHT);
        data.setElementsGeoHeightVar(geoHeightVar);

        String legalVar = tag.getParameter(ELEMENTS_LEGAL);
        data.setElementsLegalVar(legalVar);

        String fixedVar = tag.getParameter(ELEMENTS_FIXED);
        data.setElementsFixedVar(fixedVar);

        String posX = tag.getParameter(ELEMENTS_POS_CTRL_X);
        data.setElementsPositionX(posX);

        String posY = tag.getParameter(ELEMENTS_POS_CTRL_Y);
        data.setElementsPositionY(posY);

        // Children are appended in document order, so duplicate toa values are kept here and only
        // clash later in the static size maps.
        for (Tag subTag : tag) {
            RackControllerData.Element elementChild = parseElementChild(subTag, data);
            data.getElements().add(elementChild);
        }
    }

    private static RackControllerData.Element parseElementChild(Tag tag, RackControllerData data) {
        RackControllerData.Element child = data.new Element();

        String toa = tag.getParameter(ELEMENT_TOA);
        child.setToa(toa);

        // Height and width are both required integers, so every Element built here has non-null
        // sizes.
        Integer height = Integer.parseInt(tag.getParameter(ELEMENT_HEIGHT));
        child.setHeight(height);

        Integer width = Integer.parseInt(tag.getParameter(ELEMENT_WIDTH));
        child.setWidth(width);

        return child;
    }

    private static void parseExtraData(Tag tag, RackControllerData data) {
        // Extra data is stored on the base class; a second extradata tag replaces the first.
        data.setSupData(ProtoReaderGeneral.parseExtraData(tag));
    }
}
