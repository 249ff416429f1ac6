/*
 * A scene node with a type name, a name, and fields reached by index, by name, or as eventIn or
 * eventOut by name. The generic getters return the Field subtype the caller asks for, and validate
 * is also offered.
 */
package com.syrofen.cortonaj3d.core.api;

public interface Node {
    String getTypeName();

    String getName();

    int getFieldCount();

    <T extends Field> T getField(int index);

    <T extends Field> T getField(String name);

    <T extends Field> T getEventIn(String name);

    <T extends Field> T getEventOut(String name);

    Field[] getFields();

    String[] getFieldNames();

    void validate();
}
