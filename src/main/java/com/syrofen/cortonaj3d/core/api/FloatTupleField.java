/*
 * Single field made of a tuple of floats whose length getTupleSize reports, read whole or by
 * element index.
 */
package com.syrofen.cortonaj3d.core.api;

public interface FloatTupleField extends Field {
    int getTupleSize();

    float[] getValue();

    void setValue(float[] value);

    float getElement(int index);

    void setElement(int index, float v);
}
