/*
 * Lists the VRML single- and multi-valued field types and converts to them from two sources: a
 * type name from the model and a native integer type code. Neither conversion throws: parse falls
 * back to SFNode and fromNativeType falls back to SFString, and both log unknown input.
 */
package com.milaren.visual.cortonaj3d;

import com.milaren.visual.VisualFieldType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VrmlFieldType implements VisualFieldType {
    SFBool, SFColor, SFFloat, SFImage, SFInt32, SFNode, SFRotation, SFString, SFTime, SFVec2f,
    SFVec3f,

    MFBool, MFColor, MFFloat, MFInt32, MFNode, MFRotation, MFString, MFTime, MFVec2f, MFVec3f,;

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.visual.VrmlFieldType");

    /**
     * Names must match the constants exactly, letter case included, because valueOf is used, e.g.
     * "SFFloat" maps but "sffloat" is logged and yields SFNode.
     */
    public static VrmlFieldType parse(String value) {

        if (value == null)
            return SFNode;

        // The String-definitions of valid X3D fieldtypes map to the enum names (SFNode,
        // MFNode etc)
        try {
            return VrmlFieldType.valueOf(value);
        } catch (java.lang.IllegalArgumentException ex) {
            logger.error("Unknown fieldtype {}. Forcing SFNode.", value);
        }
        return SFNode;
    }

    /**
     * Codes 1 to 20 except 4 each have a constant, and any other code, 4 included, is logged and
     * gives SFString. SFImage and MFBool are never returned from here.
     */
    public static VrmlFieldType fromNativeType(int nat) {
        switch (nat) {
            case 17:
                return MFString;
            case 10:
                return SFVec2f;
            case 6:
                return SFNode;
            case 13:
                return MFFloat;
            case 12:
                return MFColor;
            case 20:
                return MFVec3f;
            case 15:
                return MFNode;
            case 7:
                return SFRotation;
            case 5:
                return SFInt32;
            case 9:
                return SFTime;
            case 8:
                return SFString;
            case 16:
                return MFRotation;
            case 3:
                return SFFloat;
            case 11:
                return SFVec3f;
            case 1:
                return SFBool;
            case 19:
                return MFVec2f;
            case 18:
                return MFTime;
            case 2:
                return SFColor;
            case 14:
                return MFInt32;
            default:
                logger.error("Unhandled type : " + nat);
                return SFString;
        }
    }
}
