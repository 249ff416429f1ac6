/*
 * Base contract for every field: category, type code, type name, name, copying, assignment from
 * another field, and listeners for value changes. It defines two sets of integer codes: categories
 * from 0 to 3, and type codes from 1 to 20, with the single-valued SF types first and the MF types
 * after them.
 */
package com.syrofen.cortonaj3d.core.api;

public interface Field {
    public static final int field = 0;
    public static final int eventIn = field + 1;
    public static final int eventOut = eventIn + 1;
    public static final int exposedField = eventOut + 1;

    /**
     * Type codes start at 1, unlike categories, which start at 0.
     */
    public static final int SFBool = 1;
    public static final int SFColor = SFBool + 1;
    public static final int SFFloat = SFColor + 1;
    public static final int SFImage = SFFloat + 1;
    public static final int SFInt32 = SFImage + 1;
    public static final int SFNode = SFInt32 + 1;
    public static final int SFRotation = SFNode + 1;
    public static final int SFString = SFRotation + 1;
    public static final int SFTime = SFString + 1;
    public static final int SFVec2f = SFTime + 1;
    public static final int SFVec3f = SFVec2f + 1;

    /**
     * Multi-valued codes follow straight after SFVec3f, so MFColor is 12 and MFVec3f is 20; any
     * code above 11 is an MF type.
     */
    public static final int MFColor = SFVec3f + 1;
    public static final int MFFloat = MFColor + 1;
    public static final int MFInt32 = MFFloat + 1;
    public static final int MFNode = MFInt32 + 1;
    public static final int MFRotation = MFNode + 1;
    public static final int MFString = MFRotation + 1;
    public static final int MFTime = MFString + 1;
    public static final int MFVec2f = MFTime + 1;
    public static final int MFVec3f = MFVec2f + 1;

    int getCategory();

    int getType();

    String getTypeName();

    String getName();

    <T extends Field> T copy();

    void setValue(Field value);

    /**
     * The listener is registered together with a context object. Removal takes only the listener.
     */
    void addFieldEventListener(FieldEventListener listener, Object context);

    void removeFieldEventListener(FieldEventListener listener);
}
