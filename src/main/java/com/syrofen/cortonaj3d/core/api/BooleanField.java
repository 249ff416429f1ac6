/*
 * Field holding one boolean value, with typed get and set accessors.
 */
package com.syrofen.cortonaj3d.core.api;

public interface BooleanField extends Field {
    boolean getValue();
    void setValue(boolean value);
}
