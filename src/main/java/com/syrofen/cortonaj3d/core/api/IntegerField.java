/*
 * Field holding one int value, with typed get and set accessors.
 */
package com.syrofen.cortonaj3d.core.api;

public interface IntegerField extends Field {
    int getValue();
    void setValue(int value);
}
