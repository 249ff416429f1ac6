/*
 * Parses one icon image from bytes: a bitmap header, then a palette sized by the bit count, then
 * the colour pixel rows and the 1-bit mask rows, each row padded to a multiple of 4 bytes. It then
 * builds a second header and two-entry palette that describe the mask as a standalone 1-bit
 * bitmap. Read errors are printed, and fields not yet assigned stay null.
 */
package com.milaren.utils.ico.ico;

import com.milaren.utils.ico.field.Fields;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class RawIco {

    private RawFields colors;
    private RawFields alpha;
    private byte[] colorBytes;
    private byte[] alphaBytes;


    public RawIco(final Ico ico) {
        this(ico.getBytes());
    }

    public RawIco(final byte[] bytes) {
        try {
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ImageFields imageFields = (ImageFields) Fields.asFields(bais, new ImageFields());
            final int numRgbaFields;

            final int biBitCount = imageFields.getField("biBitCount").getInt();
            // A palette is read only for bit counts up to 8; for example, 4 bits gives 16 entries,
            // while 24 or 32 bits read no palette.
            if (biBitCount <= 8) {
                numRgbaFields = (int) Math.pow(2, biBitCount);
            } else {
                numRgbaFields = 0;
            }

            RGBAFields[] rgbaFieldsArr = new RGBAFields[numRgbaFields];
            for (int i = 0; i < rgbaFieldsArr.length; i++) {
                rgbaFieldsArr[i] = (RGBAFields) Fields.asFields(bais, new RGBAFields());
            }

            this.colors = new RawFields(imageFields, rgbaFieldsArr);

            if (imageFields.width() < 0) {
                throw new IOException("Invalid bitmap width: " + imageFields.width());
            }

            // Each row is padded to a 32-bit boundary: width 20 at 4 bits is 80 bits, (80+31)/32 =
            // 3 words, so 12 bytes. Long arithmetic keeps the product from overflowing int.
            final long widthBytesColor = ((((long) imageFields.width() * imageFields.getField("biBitCount").getInt()) + 31) / 32) * 4;
            // The mask uses 1 bit per pixel, so width 20 gives (20+31)/32*4 = 4 bytes per row.
            final long widthBytesAlpha = ((((long) imageFields.width()) + 31) / 32) * 4;
            final int rowsColor = imageFields.height();
            final int rowsAlpha = imageFields.height();

            this.colorBytes = new byte[bitmapSize(widthBytesColor, rowsColor, bytes.length)];
            this.alphaBytes = new byte[bitmapSize(widthBytesAlpha, rowsAlpha, bytes.length)];

            // The colour rows directly follow the palette and the mask rows follow them, so the
            // order of these reads matters. A short input leaves the unread tail zero.
            bais.read(this.colorBytes);
            bais.read(this.alphaBytes);

            bais.close();


            /* Recycle colors["imageFields"] to create alpha["imageFields"] but
            change (adjust) some values... */

            imageFields = new ImageFields();

            Fields.copyRaw(colors.getFields(), imageFields, "biSize");
            Fields.copyRaw(colors.getFields(), imageFields, "biWidth");
            Fields.copyRaw(colors.getFields(), imageFields, "biHeight");

            // The mask header copies only size, width and height from the colour header and sets
            // the bit count to 1; other fields are set or left at defaults.
            imageFields.getField("biBitCount").setInt(1);
            imageFields.getField("biPlanes").setInt(1);
            imageFields.getField("biSizeImage").setInt(((imageFields.width() + 31) / 32) * 4 * imageFields.height());

            // Entry 0 keeps the defaults, and entry 1 has full blue, green and red, which is
            // white.
            rgbaFieldsArr = new RGBAFields[2];
            rgbaFieldsArr[0] = new RGBAFields();
            rgbaFieldsArr[1] = new RGBAFields();
            rgbaFieldsArr[1].getField("rgbBlue").setInt(0x000000FF);
            rgbaFieldsArr[1].getField("rgbGreen").setInt(0x000000FF);
            rgbaFieldsArr[1].getField("rgbRed").setInt(0x000000FF);

            this.alpha = new RawFields(imageFields, rgbaFieldsArr);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    private static int bitmapSize(final long rowBytes, final int rows, final int limit) throws IOException {
        // Capping both rowBytes and the product at the input length keeps the product within int
        // range before the cast.
        if (rowBytes < 0 || rows < 0 || rowBytes > limit || rowBytes * rows > limit) {
            throw new IOException("Invalid bitmap size: " + rowBytes + " x " + rows);
        }
        return (int) (rowBytes * rows);
    }

    public RawFields getColors() {
        return colors;
    }

    public RawFields getAlpha() {
        return alpha;
    }

    public byte[] getColorBytes() {
        return colorBytes;
    }

    public byte[] getAlphaBytes() {
        return alphaBytes;
    }

}
