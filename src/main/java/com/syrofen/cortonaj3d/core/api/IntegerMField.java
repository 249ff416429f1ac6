/*
 * Multi-value field of ints, readable as a whole array or item by item, with append and with set,
 * insert and remove by index.
 */
package com.syrofen.cortonaj3d.core.api;

public interface IntegerMField extends MField {
    int[] getValue();

    void setValue(int[] data);

    int getItem(int index);

    void setItem(int index, int value);

    void addItem(int value);

    void insertItem(int index, int value);

    void removeItem(int index);
}
