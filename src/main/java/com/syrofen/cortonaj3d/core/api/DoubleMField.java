/*
 * Multi-value field of doubles, readable as a whole array or item by item, with append and with
 * set, insert and remove by index.
 */
package com.syrofen.cortonaj3d.core.api;

public interface DoubleMField extends MField {
    double[] getValue();

    void setValue(double[] data);

    double getItem(int index);

    void setItem(int index, double value);

    void addItem(double value);

    void insertItem(int index, double value);

    void removeItem(int index);
}
