package com.milaren.util.gui.block;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlockPanelTest {

	@Test
	void movingOverAnAnchoredBlockMarksItHovered() {
		ImageBlock block = new ImageBlock(new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB));
		block.setAnchorRef("leg");
		BlockPanel panel = new BlockPanel();
		panel.setBlocks(new ArrayList<Block>(List.of(block)));

		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
		assertTrue(block.isMouseOver());
	}
}
