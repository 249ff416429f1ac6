/*
 * Multi-value field of strings, readable as a whole array or item by item, with append and with
 * set, insert and remove by index.
 */
package com.syrofen.cortonaj3d.core.api;

public interface StringMField extends MField{
    String[] getValue();
    void setValue(String[] data);

    String getItem(int index);
    void setItem(int index, String value);
    void addItem(String value);
    void insertItem(int index, String value);
    void removeItem(int index);
}
