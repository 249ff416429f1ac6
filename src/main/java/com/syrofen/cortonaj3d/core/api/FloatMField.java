/*
 * Multi-value field of floats, readable as a whole array or item by item, with append and with
 * set, insert and remove by index.
 */
package com.syrofen.cortonaj3d.core.api;

public interface FloatMField extends MField {
    float[] getValue();

    void setValue(float[] data);

    float getItem(int index);

    void setItem(int index, float value);

    void addItem(float value);

    void insertItem(int index, float value);

    void removeItem(int index);
}
