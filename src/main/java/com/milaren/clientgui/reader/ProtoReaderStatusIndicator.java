/*
 * Builds a StatusIndicatorData from a status indicator tag. Base proto attributes are read first,
 * then each statusdef child becomes a status definition, and then the optional size and position
 * attributes override the data object's defaults.
 */
package com.milaren.clientgui.reader;

import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;

import java.awt.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtoReaderStatusIndicator extends ProtoReaderGeneral {
    private static final Logger logger = LoggerFactory.getLogger(ProtoReaderStatusIndicator.class);

    public final StatusIndicatorData parse(Tag tag) {
        StatusIndicatorData data = new StatusIndicatorData();
        super.parseProto(data, tag);

        // Definitions and attributes fill separate fields, so reading the children before the
        // attributes does not change the result.
        for (Tag subTag : tag) {
            if (subTag.nameIs("statusdef")) {
                this.parseStatusDef(data, subTag);
            } else {
                logger.error("unrecognized subtag : {}", subTag);
            }
        }

        String tmp = tag.getParameter("bgimage", null);
        data.imgBackground = tmp;
        // Each numeric attribute overrides its field only when present, so a missing height keeps
        // 20 and a missing radius keeps DEFAULT_RADIUS.
        tmp = tag.getParameter("height");
        if (tmp != null) {
            data.height = ParserUtil.parseInt(tmp);
        }
        tmp = tag.getParameter("width");
        if (tmp != null) {
            data.width = ParserUtil.parseInt(tmp);
        }
        tmp = tag.getParameter("itemx", null);
        if (tmp != null) {
            data.itemX = ParserUtil.parseInt(tmp);
        }
        tmp = tag.getParameter("itemy", null);
        if (tmp != null) {
            data.itemY = ParserUtil.parseInt(tmp);
        }
        tmp = tag.getParameter("radius", null);
        if (tmp != null) {
            data.radius = ParserUtil.parseInt(tmp);
        }
        return data;
    }

    private final void parseStatusDef(StatusIndicatorData owner, Tag tag) {
        String id = tag.getParameter("id", null);
        String type = tag.getParameter("statustype", null);
        // Text defaults to null, so the type's default text is used when it is absent,
        // because getText only falls back on null.
        String text = tag.getParameter("text", null);
        String colorstr = tag.getParameter("color");
        // A null color here lets StatusType.getColor fall back on the type's default color.
        Color color = ParserUtil.parseColor(colorstr);
        String image = tag.getParameter("image");
        // The mutual fallback between id and statustype, and any rejection of an unknown type,
        // happen in addStatusDefinition.
        owner.addStatusDefinition(id, type, text, color, image);
    }
}
