package com.milaren.util.gui.blocknew;

import java.awt.Rectangle;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates Blocks from real world dimension to pixel
 * positions.
 */
class BlockTranslator {
    
    /**
     * A logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(BlockTranslator.class);

    private final int xOffset, yOffset;

    private final float pixelFactor;

    private final int yDirection;

    /**
     * Constructs a translator with pixel factor and offsets
     * for pixel positions. Note that y offset is measured
     * from the upper corner. This means that positive
     * y directions goes downwards.
     * @param xOffset the pixel offset on x-axis
     * @param yOffset the pixel offset on y-axis from the upper corner
     * @param pixelFactor the factor to used 
     * @param yDirection set to -1 for positive direction up or,
     * set to 1 for positive direction down. 
     */
    public BlockTranslator (final int xOffset, final int yOffset, final float pixelFactor, final int yDirection) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.pixelFactor = pixelFactor;
        // Scales the position by the pixel factor, flips y by the direction, then adds the offset.
        this.yDirection = yDirection; // -1 (up) 1 (down)
    }

    public void translate (final Block block) {
        block.setXPos(Math.round(block.getXPos() * this.pixelFactor + this.xOffset));
        // Example: y 10, direction -1, factor 2, offset 300 gives round(-20 + 300) = 280.
        block.setYPos(Math.round((float) block.getYPos() * this.yDirection * this.pixelFactor + this.yOffset));
        // Negative positions are only logged and are kept as computed.
        if (block.getYPos() < 0) {
            logger.warn("The y position for the item {} is negative and therefore not shown", block);
        }
        if (block.getXPos() < 0) {
            logger.warn("The x position for the item {} is negative and therefore not shown", block);
        }
    }
    
    public void translateAll (final Collection<Block> blocks) {
        for (final Block block : blocks) {
            translate(block);
        }
    }

	public static Rectangle calculateBound (final Collection<Block> blocksWithSelectedAnchor) {
		// Starting from the extreme values lets the first box set every edge.
		int x1 = Integer.MAX_VALUE;
        int y1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE;
        int y2 = Integer.MIN_VALUE;
        for (final Block b : blocksWithSelectedAnchor) {
			final Rectangle bb = b.getBoundingBox();
        	final int bx = (int) Math.round(bb.getX());
        	final int by = (int) Math.round(bb.getY());
			logger.trace("X,Y(" + bx + "," + by + ") W,H(" + bb.getWidth() + "," + bb.getHeight() + ")");
			if (bx < x1) {
				x1 = bx;
			}
			if (by < y1) {
				y1 = by;
			}
			// The far edges are truncated from double, and the near edges rounded.
			final int x2Test = (int)(bx + bb.getWidth());
			if (x2Test > x2) {
				x2 = x2Test;
			}
			final int y2Test = (int)(by + bb.getHeight());
			if (y2Test > y2) {
				y2 = y2Test;
			}
		}
        logger.debug("Calculated rectangle: x1,y1(" + x1 + "," + y1 + ") x2,y2(" + x2 + "," + y2 + ")");
        // With no blocks the edges stay at their extremes and these differences overflow, so the
        // result has no meaning.
        final int w = x2 - x1;
        final int h = y2 - y1;
        // Example: boxes (0,0,10,10) and (5,5,10,10) give the rectangle (0,0,15,15).
        return new Rectangle(x1, y1, w, h);
	}

}
