package com.milaren.util.gui.gfx.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The pixel effects of the sprite engine's image, on a plain pixel buffer. */
class MasterImageTest {

	@Test
	void contrastPivotsAroundMidGrey() {
		MasterImage image = new MasterImage(null, 2, 1);
		image.pixels[0] = 0xff808080;
		image.pixels[1] = 0xff404040;
		image.contrast(50);
		// mid grey keeps its value; 64 moves away from it: 128 + 1.5 * (64 - 128) = 32
		assertEquals(0xff808080, image.getPixel(0, 0));
		assertEquals(0xff202020, image.getPixel(1, 0));
	}
}
