/*
 * Decodes one icon image once, at construction, into an ARGB BufferedImage and serves it as a
 * Swing Icon. decode tells PNG data from bitmap data by its leading bytes. PNG data goes to
 * ImageIO, and bitmaps are unpacked pixel by pixel from the header, palette, colour bytes and mask
 * that RawIco splits out. A failure leaves the image null, and the icon then paints nothing and
 * reports a size of 0 by 0.
 */
package com.milaren.utils.ico;

import com.milaren.utils.ico.ico.Ico;
import com.milaren.utils.ico.ico.RGBAFields;
import com.milaren.utils.ico.ico.RawIco;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One image of an icon file as a Swing icon. The image is either a PNG, or a bitmap (1, 4 or 8
 * bits with a palette, 24 or 32 bits) stored bottom row first and followed by a 1-bit mask whose
 * set bits are transparent. 32-bit images carry their own alpha.
 */
public class IcoIcon implements Icon {

    private static final Logger logger = LoggerFactory.getLogger(IcoIcon.class);

    private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G' };

    private final BufferedImage image;

    public IcoIcon(Ico ico) {
        this.image = decode(ico.getBytes());
    }

    public BufferedImage getImage() {
        return image;
    }

    private static BufferedImage decode(byte[] bytes) {
        if (isPng(bytes)) {
            try {
                return ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (IOException e) {
                logger.error("Could not read the PNG image of an icon", e);
                return null;
            }
        }
        RawIco raw = new RawIco(bytes);
        // A bitmap without a header or colour bytes gives no image rather than an exception.
        if (raw.getColors() == null || raw.getColorBytes() == null) {
            return null;
        }
        int width = raw.getColors().getFields().width();
        int height = raw.getColors().getFields().height();
        int bits = raw.getColors().getFields().getField("biBitCount").getInt();
        RGBAFields[] palette = raw.getColors().getRGBA();
        byte[] color = raw.getColorBytes();
        byte[] mask = raw.getAlphaBytes();
        // Rows are padded to a multiple of 4 bytes: 16 pixels at 4 bits are 64 bits, so (64 + 31)
        // / 32 * 4 = 8 bytes, and the 1-bit mask row of 16 pixels takes (16 + 31) / 32 * 4 = 4
        // bytes.
        int colorRow = ((width * bits + 31) / 32) * 4;
        int maskRow = ((width + 31) / 32) * 4;

        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            // Rows are stored bottom up.
            int cRow = (height - 1 - y) * colorRow;
            int mRow = (height - 1 - y) * maskRow;
            for (int x = 0; x < width; x++) {
                int argb;
                switch (bits) {
                case 32: {
                    int p = cRow + x * 4;
                    // Bytes are stored as blue, green, red, alpha, so they are put back together
                    // as 0xAARRGGBB.
                    argb = ((color[p + 3] & 0xFF) << 24) | ((color[p + 2] & 0xFF) << 16)
                            | ((color[p + 1] & 0xFF) << 8) | (color[p] & 0xFF);
                    break;
                }
                case 24: {
                    int p = cRow + x * 3;
                    // A 24-bit pixel is blue, green, red and is always made opaque.
                    argb = 0xFF000000 | ((color[p + 2] & 0xFF) << 16) | ((color[p + 1] & 0xFF) << 8)
                            | (color[p] & 0xFF);
                    break;
                }
                case 1:
                case 4:
                case 8: {
                    int bitPos = x * bits;
                    int b = color[cRow + bitPos / 8] & 0xFF;
                    // Pixels are packed from the high bit down: at 4 bits, x = 3 gives bitPos 12,
                    // byte 1 and a shift of 8 - 4 - 4 = 0, which selects the low nibble.
                    int index = (b >> (8 - bits - bitPos % 8)) & ((1 << bits) - 1);
                    // An index beyond the palette is drawn opaque black.
                    argb = index < palette.length ? palette[index].argb() : 0xFF000000;
                    break;
                }
                default:
                    logger.error("Icon bit depth {} is not supported", bits);
                    return null;
                }
                // The mask is used only below 32 bits, where alpha does not come from the pixel
                // itself, and only when the mask holds this whole row.
                if (bits != 32 && mask != null && mask.length >= mRow + maskRow) {
                    // Mask bits run from the most significant bit first, and a set bit makes the
                    // pixel fully transparent.
                    boolean transparent = ((mask[mRow + x / 8] >> (7 - x % 8)) & 1) != 0;
                    if (transparent) {
                        argb = 0;
                    }
                }
                result.setRGB(x, y, argb);
            }
        }
        return result;
    }

    private static boolean isPng(byte[] bytes) {
        if (bytes.length < PNG_SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (bytes[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (image != null) {
            g.drawImage(image, x, y, c);
        }
    }

    @Override
    public int getIconWidth() {
        return image == null ? 0 : image.getWidth();
    }

    @Override
    public int getIconHeight() {
        return image == null ? 0 : image.getHeight();
    }

}
