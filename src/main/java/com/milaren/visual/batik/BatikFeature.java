/*
 * Holds a colour, a field name and a parsed target for a feature, fixed at construction and read
 * by package code through its getters.
 */
package com.milaren.visual.batik;

import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualNode;

import java.awt.Color;

public class BatikFeature implements VisualFeature {

    private final Color color;

    /**
     * Name of the field this feature applies to.
     */
    private final String fieldName;

    /**
     * Target parsed from the field.
     */
    private final Target target;

    public BatikFeature(Color c, String fieldName, Target target) {
        this.color = c;
        this.fieldName = fieldName;
        this.target = target;
    }

    @Override
    public VisualNode getNode() {
        // No visual node is attached to this feature, so callers always receive null.
        return null;
    }

    Color getColor() {
        return color;
    }

    String getFieldName() {
        return fieldName;
    }

    Target getTarget() {
        return target;
    }

}
