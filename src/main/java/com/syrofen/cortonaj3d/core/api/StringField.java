/*
 * Field holding one String value, with typed get and set accessors.
 */
package com.syrofen.cortonaj3d.core.api;

public interface StringField extends Field {
    String getValue();
    void setValue(String value);
}
