/*
 * Turns a field name such as "xml:r" into a target and a bare field name, then writes values to
 * the owning BatikNode's element. BatikNode.setFieldsTable reuses the static parsers, and names
 * without a colon use the default target and are kept whole.
 */
package com.milaren.visual.batik;

import com.milaren.util.VarargHelper;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatikField extends VisualField {
    private static final Logger LOGGER = LoggerFactory.getLogger(BatikField.class);

    private final BatikNode owner;
    private final Target target;
    private final String field;

    // accessed during parse
    private static final int TARGET = 0;
    private static final int NAME = 1;

    BatikField(VisualNode node, String name) {
        super(node, name);
        this.owner = (BatikNode) node;
        this.target = parseTarget(name);
        this.field = parseName(name);
    }

    /**
     * Only the text before the first colon is parsed, so "xml:r" gives Target.parse("xml") and any
     * later segments are ignored.
     */
    static Target parseTarget(String t) {
        if (!t.contains(":")) {
            return Target.defaultTarget();
        }
        String[] split = t.split(":");
        return Target.parse(split[TARGET]);
    }

    /**
     * Returns the second colon-separated segment, so "a:b:c" gives "b".
     */
    static String parseName(String n) {
        if (!n.contains(":")) {
            return n;
        }
        String[] split = n.split(":");
        return split[NAME];
    }

    @Override
    public void setValue(Object value) {
        LOGGER.trace("Setting field {}={} on {}", VarargHelper.va(this.target, value, this.owner));
        // A String[] contributes only its first element, and any other object is sent in its
        // toString form, e.g. a float radius 2.5f becomes "2.5".
        String svalue;
        if (value instanceof String) {
            svalue = (String) value;
        } else if (value instanceof String[]) {
            svalue = ((String[]) value)[0];
        } else {
            svalue = value.toString();
        }
        // Failures from the element are logged and swallowed, so callers never see an exception
        // from here.
        try {
            this.owner.getNode().setField(this.target, this.field, svalue);
        } catch (Exception e) {
            LOGGER.error("Could not set {}={}", this.field, svalue);
        }
    }
}
