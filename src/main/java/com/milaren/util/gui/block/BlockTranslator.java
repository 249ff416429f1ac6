/*
 * Converts block positions from model units to panel pixels in place: each coordinate is scaled by
 * pixelFactor, y is multiplied by yDirection so the axis can be flipped, then the offset is added.
 */
package com.milaren.util.gui.block;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translate the units used while modeling to units in the GUI
 *
 */
public class BlockTranslator {

    private static final Logger logger = LoggerFactory.getLogger(BlockTranslator.class.getName());
    private final int xOffset;
    private final int yOffset;
    private final float pixelFactor;
    private final int yDirection;

    public BlockTranslator(int xOffSet, int yOffSet, float pixelFactor, int yDirection) {
        this.xOffset = xOffSet;
        this.yOffset = yOffSet;
        this.pixelFactor = pixelFactor;
        this.yDirection = yDirection;
    }

    /**
     * Changes the block itself, so calling it twice scales twice. Example: pixelFactor 2, xOffset
     * 10, x=5 gives 20; with yDirection -1, yOffset 100 and y=5 the result is 90.
     */
    public void translate(Block block) {
        //TODO: round it or cast it?
        block.setXPos(Math.round(block.getXPos() * (pixelFactor) + xOffset));
        block.setYPos(Math.round((float) block.getYPos() * yDirection * (pixelFactor) + yOffset));
        // Negative results are only logged, and the block is kept.
        if(block.getYPos() < 0) logger.warn("The y position for the item {}is negative and therefore not shown", block);
        if(block.getXPos() < 0) logger.warn("The x position for the item {}is negative and therefore not shown", block);
    }

}
