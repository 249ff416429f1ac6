/*
 * Holds the field name that VrmlShapeNode.getField uses when none is given.
 */
package com.milaren.visual.cortonaj3d;

public class VrmlTypes {

    public static final String SET_APPEARANCE = "set_appearance";

}
