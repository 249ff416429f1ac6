/*
 * Lets an object carry extra Field objects, attached as an array and read back by index and count.
 */
package com.syrofen.cortonaj3d.core;

public interface WithExtraFields {
        void attachExtraFields(Field[] extraFields);

        Field getExtraField(int i);

        int getExtraFieldCount();
    }
