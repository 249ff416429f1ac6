/*
 * Field holding one double value, read and written through typed accessors.
 */
package com.syrofen.cortonaj3d.core.api;

public interface DoubleField extends Field {
    double getValue();
    void setValue(double value);
}
