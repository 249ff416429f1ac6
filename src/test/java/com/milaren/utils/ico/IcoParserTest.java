/*
 * Builds icon files in memory byte by byte and checks what IcoParser makes of them. icoFile puts
 * any number of image blobs behind a directory. The three image builders give an 8-bit palette
 * bitmap with an AND mask, a 32-bit bitmap with its own alpha, and a PNG written by ImageIO. One
 * test reads all three from one file and checks pixels and icon sizes. The other expects the
 * constructor to throw IOException for foreign data and for a directory entry pointing past the
 * end of the file.
 */
package com.milaren.utils.ico;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.junit.jupiter.api.Test;

class IcoParserTest {

	/** A 40-byte bitmap header; the height counts colour rows and mask rows. */
	private static ByteBuffer bitmapHeader(int size, int width, int height, int bits) {
		ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		// The stored height is doubled because colour rows are followed by as many mask rows.
		// Planes is 1, and the six zero ints after it fill the header out to 40 bytes.
		b.putInt(40).putInt(width).putInt(height * 2).putShort((short) 1).putShort((short) bits);
		b.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
		return b;
	}

	/** 2x2, 8 bits with a palette: top row red, (mask: transparent); bottom row blue, red. */
	private static byte[] paletteImage() {
		// The size is 40 header bytes, a 256-entry palette of 4 bytes each, two colour rows of two
		// one-byte indexes padded to 4 bytes, and two 1-bit mask rows padded to 4 bytes.
		ByteBuffer b = bitmapHeader(40 + 256 * 4 + 8 + 8, 2, 2, 8);
		for (int i = 0; i < 256; i++) {
			int argb = i == 1 ? 0xFF0000 : i == 2 ? 0x00FF00 : i == 3 ? 0x0000FF : 0;
			// Entries are stored blue, green, red, reserved, so index 1 (0xFF0000) comes out as
			// pure red and index 3 as pure blue.
			b.put((byte) argb).put((byte) (argb >> 8)).put((byte) (argb >> 16)).put((byte) 0);
		}
		// Indexes 3 and 1 give blue then red, and the two trailing zeros pad the row to four
		// bytes.
		b.put(new byte[] { 3, 1, 0, 0 }); // bottom row first
		b.put(new byte[] { 1, 2, 0, 0 });
		b.put(new byte[] { 0, 0, 0, 0 }); // mask, bottom row
		// Mask bits run from the most significant bit, so 0x40 (binary 01000000) is the bit of the
		// row's second pixel.
		b.put(new byte[] { 0x40, 0, 0, 0 }); // top row: second pixel transparent
		return b.array();
	}

	/** 1x1, 32 bits BGRA with its own alpha. */
	private static byte[] alphaImage() {
		ByteBuffer b = bitmapHeader(40 + 4 + 4, 1, 1, 32);
		// The bytes are stored blue, green, red, alpha, which the test expects back as ARGB
		// 0x80302010.
		b.put(new byte[] { 0x10, 0x20, 0x30, (byte) 0x80 });
		// Four zero bytes are the single mask row padded to four bytes, so the mask hides nothing.
		b.put(new byte[4]);
		return b.array();
	}

	private static byte[] pngImage() throws IOException {
		BufferedImage img = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
		// One opaque pixel in an otherwise fully transparent 3x3 image, checked again after
		// decoding.
		img.setRGB(2, 1, 0xFF123456);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] icoFile(byte[]... images) {
		// The 6-byte header and one 16-byte entry per image come before the first image; with
		// three images the first starts at 54.
		int offset = 6 + 16 * images.length;
		int total = offset;
		for (byte[] i : images)
			total += i.length;
		ByteBuffer b = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
		// Reserved word 0, type 1, then the image count.
		b.putShort((short) 0).putShort((short) 1).putShort((short) images.length);
		for (byte[] i : images) {
			// Width, height, colour count and reserved byte are all zero in every entry, so the
			// sizes the test checks come from the image data, not the directory.
			b.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32);
			// Each entry records its blob's length and running offset, and the offset then
			// advances by that length.
			b.putInt(i.length).putInt(offset);
			offset += i.length;
		}
		for (byte[] i : images)
			b.put(i);
		return b.array();
	}

	@Test
	void readsPaletteAlphaAndPngImagesOfAnIcon() throws IOException {
		byte[] ico = icoFile(paletteImage(), alphaImage(), pngImage());
		IcoParser parser = new IcoParser(new ByteArrayInputStream(ico));

		List<? extends Image> images = parser.getImages();
		assertEquals(3, images.size());

		BufferedImage palette = (BufferedImage) images.get(0);
		assertEquals(2, palette.getWidth());
		assertEquals(2, palette.getHeight());
		assertEquals(0xFFFF0000, palette.getRGB(0, 0));
		// Only the alpha byte is compared, so the colour left in the masked pixel does not matter.
		assertEquals(0, palette.getRGB(1, 0) >>> 24, "masked pixel is transparent");
		assertEquals(0xFF0000FF, palette.getRGB(0, 1));
		assertEquals(0xFFFF0000, palette.getRGB(1, 1));

		BufferedImage alpha = (BufferedImage) images.get(1);
		assertEquals(0x80302010, alpha.getRGB(0, 0));

		BufferedImage png = (BufferedImage) images.get(2);
		assertEquals(3, png.getWidth());
		assertEquals(0xFF123456, png.getRGB(2, 1));

		List<? extends Icon> icons = parser.getIcons();
		assertEquals(2, icons.get(0).getIconWidth());
		assertEquals(3, icons.get(2).getIconHeight());
	}

	@Test
	void refusesDataThatIsNoIconOrPointsOutsideTheFile() {
		// These bytes begin with a GIF signature instead of the icon header's zero reserved word
		// and type 1.
		byte[] notIco = { 'G', 'I', 'F', '8', '9', 'a', 0, 0 };
		assertThrows(IOException.class, () -> new IcoParser(new ByteArrayInputStream(notIco)));

		byte[] ico = icoFile(alphaImage());
		// Offset 18 is the first entry's image offset field (6 header bytes plus 12 into the
		// entry); 5000 lies far past the 70-byte file.
		ByteBuffer.wrap(ico).order(ByteOrder.LITTLE_ENDIAN).putInt(6 + 12, 5000); // dwImageOffset
		assertThrows(IOException.class, () -> new IcoParser(new ByteArrayInputStream(ico)));
	}
}
