/*
 * Multi-value field whose items are float tuples of getTupleSize elements. getValue and setValue
 * use a single float array for all items, item methods take one tuple at a time, and element
 * methods take two indices to reach a single float.
 */
package com.syrofen.cortonaj3d.core.api;

public interface FloatTupleMField extends MField {
    int getTupleSize();

    float[] getValue();

    void setValue(float[] data);

    float[] getItem(int index);

    void setItem(int index, float[] values);

    void addItem(float[] value);

    void insertItem(int index, float[] value);

    void removeItem(int index);

    float getElement(int index, int item);

    void setElement(int index, int item, float value);
}
