package com.milaren.utils.ico.ico;

import com.milaren.utils.ico.field.Field;
import com.milaren.utils.ico.field.Fields;

import java.util.Arrays;

/**
 * One palette entry (RGBQUAD): blue, green, red and a reserved byte, in file order.
 */
public class RGBAFields extends Fields {

    public RGBAFields() {
        super(
                Arrays.asList(
                        new Field("rgbBlue", 1),
                        new Field("rgbGreen", 1),
                        new Field("rgbRed", 1),
                        new Field("rgbReserved", 1)
                )
        );
    }

    /**
     * The colour as opaque 0xFFRRGGBB.
     */
    public int argb() {
        return 0xFF000000
                | (getField("rgbRed").getInt() << 16)
                | (getField("rgbGreen").getInt() << 8)
                | getField("rgbBlue").getInt();
    }

}
