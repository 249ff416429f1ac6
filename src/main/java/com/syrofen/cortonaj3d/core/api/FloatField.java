/*
 * Field holding one float value, with typed get and set accessors.
 */
package com.syrofen.cortonaj3d.core.api;

public interface FloatField extends Field {
    float getValue();

    void setValue(float value);
}
