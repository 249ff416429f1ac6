/*
 * Holds parsed status indicator settings: geometry fields with defaults, and a map from StatusType
 * to StatusDefinition. StatusType supplies the fallback color and text used when a definition
 * leaves them null. It parses type names case-insensitively, mapping DEAD to ERROR, and its
 * nextStatus keeps ERROR in place. addStatusDefinition fills id and type from each other and
 * stores at most one definition per type.
 */
package com.milaren.clientgui.reader;

import com.milaren.util.debug.DebugController;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DataClass for the parsed status indicator from the guiproto.
 */
public class StatusIndicatorData extends GUIProto {
    private static final Logger logger = LoggerFactory.getLogger(StatusIndicatorData.class);
    public static final int DEFAULT_RADIUS = 5;
    public static final int DEFAULT_ITEMX = -1;
    public static final int DEFAULT_ITEMY = -1;

    public static enum StatusType {
        VALID(Color.GREEN, "Valid"),
        INVALID(Color.RED, "Invalid"),
        READY(Color.GREEN, "Ready"),
        WORKING(Color.YELLOW, "Working"),
        LEGAL(Color.GREEN, "Legal"),
        ILLEGAL(Color.RED, "Illegal"),
        ERROR(Color.RED, "Error") {
            @Override
            public StatusType nextStatus(StatusType status) {
                return StatusType.ERROR;
            }
        };

        private final Color defaultColor;
        private final String defaultText;

        StatusType(Color c, String text) {
            this.defaultColor = c;
            this.defaultText = text;
        }

        public static final StatusType parse(String string) {
            // Upper-casing lets "valid" match VALID; an unrecognized name is warned about and null
            // is returned instead of throwing.
            string = string.toUpperCase();
            if (string.equals("DEAD")) {
                logger.warn(DebugController.DEPRECATED, "The status type DEAD is deprecated. Please use status type " +
                        StatusType.ERROR);
                string = "ERROR";
            }
            StatusType result = null;
            try {
                result = StatusType.valueOf(string);
            } catch (IllegalArgumentException e) {
                logger.warn("unrecognized status : {}", string);
            }
            return result;
        }

        public Color getColor(StatusDefinition data) {
            // For example, VALID with a definition whose color is null returns Color.GREEN, as
            // does a null definition.
            if (data != null && data.color != null) {
                return data.color;
            }
            return defaultColor;
        }

        public String getText(StatusDefinition data) {
            // Only null falls back, so an empty text in a definition is returned as is.
            if (data != null && data.text != null) {
                return data.text;
            }
            return defaultText;
        }

        public StatusType nextStatus(StatusType status) {
            return status;
        }
    }

    public int radius = DEFAULT_RADIUS;
    public String imgBackground;
    public int itemX = DEFAULT_ITEMX;
    public int itemY = DEFAULT_ITEMY;
    public int width = 65;
    public int height = 20;
    /**
     * Keyed by type, so a later definition of the same type replaces an earlier one even when
     * their ids differ.
     */
    private final Map<StatusIndicatorData.StatusType, StatusDefinition> statuses = new HashMap<StatusIndicatorData.StatusType, StatusDefinition>();

    public Map<StatusType, StatusDefinition> getStatusData() {
        // Returns the live map, so callers see and can change the stored definitions.
        return this.statuses;
    }

    public StatusIndicatorData() {
        super(GuiProtoType.GUI_COMPONENTITEM, "myid", "myid");
    }

    public void addStatusDefinition(String id, String type, String text, Color color, String imageref) {
        // With id null and type "ready", the id becomes "ready". With id "x" and type null, the
        // type becomes "x" and is then rejected by parse.
        if (id == null) {
            id = type;
        }
        if (id == null) {
            logger.error("encountered statusdefinition with neither 'id' nor 'type'");
            return;
        }
        if (type == null) {
            type = id;
        }
        StatusType itype = StatusType.parse(type);
        if (itype == null) {
            logger.error("invalid statustype : {}", type);
            return;
        }
        StatusDefinition status = new StatusDefinition(id, itype, text, color, imageref);
        // put replaces any existing definition for this type.
        this.statuses.put(itype, status);
    }

    public static class StatusDefinition {
        public String id;
        public StatusIndicatorData.StatusType type;
        public Color color = null;
        public String text = null;
        public String imageref = null;

        /**
         * Constructor for StatusDefinitionParameters.
         */
        StatusDefinition(String id, StatusType itype, String text, Color color, String imageref) {
            this.id = id;
            this.type = itype;
            this.text = text;
            this.color = color;
            this.imageref = imageref;
        }
    }
}
