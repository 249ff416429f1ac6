package com.milaren.utils.ico.ico;

import com.milaren.utils.ico.field.Field;
import com.milaren.utils.ico.field.Fields;

import java.util.Arrays;

/**
 * The 40-byte bitmap header (BITMAPINFOHEADER) at the start of an icon image. Its height counts
 * the colour bitmap and the mask together, so it is twice the icon's height.
 */
public class ImageFields extends Fields {

    public ImageFields() {
        super(
                Arrays.asList(
                        new Field("biSize", 4),
                        new Field("biWidth", 4),
                        new Field("biHeight", 4),
                        new Field("biPlanes", 2),
                        new Field("biBitCount", 2),
                        new Field("biCompression", 4),
                        new Field("biSizeImage", 4),
                        new Field("biXPelsPerMeter", 4),
                        new Field("biYPelsPerMeter", 4),
                        new Field("biClrUsed", 4),
                        new Field("biClrImportant", 4)
                )
        );
    }

    public int width() {
        return getField("biWidth").getInt();
    }

    /**
     * The icon's height: half of biHeight.
     */
    public int height() {
        return getField("biHeight").getInt() / 2;
    }

}
