/*
 * Names the VRML single-valued (SF) and multi-valued (MF) field kinds and converts into them from
 * two sources: the type names written in a model and the integer type codes of native Cortona
 * fields. Neither conversion throws; after logging, an unknown name falls back to SFNode and an
 * unknown code falls back to SFString.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.Field;
import com.milaren.visual.VisualFieldType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VrmlFieldType implements VisualFieldType {
    SFBool, SFColor, SFFloat, SFImage, SFInt32, SFNode, SFRotation, SFString, SFTime, SFVec2f,
    SFVec3f,

    MFBool, MFColor, MFFloat, MFInt32, MFNode, MFRotation, MFString, MFTime, MFVec2f, MFVec3f,;

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.visual.VrmlFieldType");

    /**
     * Matching is by exact, case-sensitive constant name: "MFFloat" gives MFFloat, while "mffloat"
     * or "float" log an error and give SFNode; null gives SFNode without a log.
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
     * Maps a native Field type code to the constant of the same name; SFImage and MFBool have no
     * case, so they come only from parse, and any unlisted code yields SFString after an error
     * log.
     */
    public static VrmlFieldType fromNativeType(int nat) {
        switch (nat) {
            case Field.MFString:
                return MFString;
            case Field.SFVec2f:
                return SFVec2f;
            case Field.SFNode:
                return SFNode;
            case Field.MFFloat:
                return MFFloat;
            case Field.MFColor:
                return MFColor;
            case Field.MFVec3f:
                return MFVec3f;
            case Field.MFNode:
                return MFNode;
            case Field.SFRotation:
                return SFRotation;
            case Field.SFInt32:
                return SFInt32;
            case Field.SFTime:
                return SFTime;
            case Field.SFString:
                return SFString;
            case Field.MFRotation:
                return MFRotation;
            case Field.SFFloat:
                return SFFloat;
            case Field.SFVec3f:
                return SFVec3f;
            case Field.SFBool:
                return SFBool;
            case Field.MFVec2f:
                return MFVec2f;
            case Field.MFTime:
                return MFTime;
            case Field.SFColor:
                return SFColor;
            case Field.MFInt32:
                return MFInt32;
            default:
                logger.error("Unhandled type : " + nat);
                return SFString;
        }
    }
}
