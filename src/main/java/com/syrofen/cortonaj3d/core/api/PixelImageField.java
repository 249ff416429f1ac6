/*
 * Image field with width, height, component count and pixel data held as an int array. resize
 * changes width and height together.
 */
package com.syrofen.cortonaj3d.core.api;

public interface PixelImageField extends Field {
    int getWidth();

    int getHeight();

    void resize(int width, int height);

    int getComponentCount();

    void setComponentCount(int value);

    int[] getData();

    void setData(int[] values);
}
