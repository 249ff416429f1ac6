/*
 * Wraps one image as a block: painting draws it at the graphics origin, and its bounding box is
 * the block's position with the image's pixel size.
 */
package com.milaren.util.gui.block;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * A block that draws an image at its own size.
 */
public class ImageBlock extends Block
{
	private final BufferedImage image;

	public ImageBlock(BufferedImage image)
	{
		this.image = image;
	}

	@Override
	void paintComponent(Graphics2D g)
	{
		// A null observer is enough here, as a BufferedImage is drawn at once.
		g.drawImage(image, 0, 0, null);
	}

	@Override
	public Rectangle getBoundingBox()
	{
		return new Rectangle(getXPos(), getYPos(), image.getWidth(), image.getHeight());
	}

	@Override
	public String toString()
	{
		return "ImageBlock: " + image.getWidth() + "x" + image.getHeight() + ", " + super.toString();
	}
}
