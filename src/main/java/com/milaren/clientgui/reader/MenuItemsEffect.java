/*
 * Plain holder for one menu item effect. The constants are attribute names, and the public fields
 * have no accessors.
 */
package com.milaren.clientgui.reader;

public class MenuItemsEffect {
    public static final String EFFECT_TYPE = "effecttype";
    public static final String NAME = "name";
    public static final String EFFECT_NAME = "effectname";
    public static final String POSITION = "position";
    public static final String PARAMETER = "parameter";
    public String id;
    public String name;
    public String effecttype;
    public String effectname;
    public String parameter;
    public int pos; // positional order

    public MenuItemsEffect() {
    }

}
