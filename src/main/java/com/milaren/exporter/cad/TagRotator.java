/*
 * Swaps the Y and Z parameters of every translate and rotate tag below a root tag, rewriting them
 * in place, when the switch_yz or switch_zy constant is true. switch_yz takes precedence when both
 * are set, and with neither set the tag is returned untouched.
 */
package com.milaren.exporter.cad;

import com.milaren.core.api.Dataset;
import com.milaren.reader.Tag;

import java.text.NumberFormat;

public class TagRotator {
    
    private static final String Z = "z";
    
    private static final String Y = "y";
    
    private final static String DATA_SWITCH_YZ = "switch_yz";
    
    private final static String DATA_SWITCH_ZY = "switch_zy";
    
    private static final String TAGNAME_TRANSLATE = "translate";
    
    private static final String TAGNAME_ROTATE = "rotate";
    
    private boolean rotateCCW;
    
    private boolean rotateCW;
    
    private final NumberFormat format;
    
    public TagRotator(Dataset data, NumberFormat format) {
        this.format = format;
        // An absent constant means false, and Boolean.parseBoolean is true only for "true" in any
        // letter case.
        rotateCCW = data.existConstant(DATA_SWITCH_YZ) ? Boolean.parseBoolean(data.getConstantValue(DATA_SWITCH_YZ))
                : false;
        rotateCW = data.existConstant(DATA_SWITCH_ZY) ? Boolean.parseBoolean(data.getConstantValue(DATA_SWITCH_ZY))
                : false;
    }
    
    /**
     * switches the Y and Z axis of all translate and rotate tags below the given tag, if configured.
     * 
     * @param in
     * @return the given tag
     */
    public Tag rotate(Tag in) {
        if (!rotateCCW && !rotateCW) {
            return in;
        } else {
            rotateAll(in);
            return in;
        }
    }
    
    private void rotateAll(Tag in) {
        // Recursion is depth-first with children handled first; the tag passed to rotate is never
        // itself checked, only its descendants.
        for (Tag t : in) {
            rotateAll(t);
            if (t.nameIs(TAGNAME_TRANSLATE) || t.nameIs(TAGNAME_ROTATE)) {
                rotateSingle(t);
            }
        }
    }
    
    private void rotateSingle(Tag t) {
        if (rotateCCW) {
            // rotate CCW
            double y = Double.parseDouble(t.getParameter(Y));
            String z = t.getParameter(Z);
            t.setParameter(Y, z);
            t.setParameter(Z, format.format(-y));
        } else if (rotateCW) {
            // rotate CW
            String y = t.getParameter(Y);
            // CW maps (y, z) to (-z, y): y=2, z=5 becomes y=-5, z=2.
            double z = Double.parseDouble(t.getParameter(Z));
            t.setParameter(Y, format.format(-z));
            t.setParameter(Z, y);
        }
    }
}
