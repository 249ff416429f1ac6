package com.milaren.utils.ico.ico;

import com.milaren.utils.ico.field.Field;
import com.milaren.utils.ico.field.Fields;

import java.util.Arrays;

/**
 * One 16-byte entry of the icon directory, in file order.
 */
public class IcoFields extends Fields {

    public IcoFields() {
        super(
                Arrays.asList(
                        new Field("bWidth", 1),
                        new Field("bHeight", 1),
                        new Field("bColorCount", 1),
                        new Field("bReserved", 1),
                        new Field("wPlanes", 2),
                        new Field("wBitCount", 2),
                        new Field("dwBytesInRes", 4),
                        new Field("dwImageOffset", 4)
                )
        );
    }

    /**
     * Byte count of the entry's image data.
     */
    public int bytesInRes() {
        return getField("dwBytesInRes").getInt();
    }

    /**
     * Where the entry's image data starts in the file.
     */
    public long imageOffset() {
        return getField("dwImageOffset").getLong() & 0xFFFFFFFFL;
    }

}
