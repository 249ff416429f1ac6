package com.milaren.util.gui.gfx.engine;

import java.awt.Image;

/**
 * This class is used to contain the bitmap of a sprite as a
 * MasterImage, so that it can be copied and manipulated at runtime.
 */
public class Sprite {
    /**
     * The pixel data belongs to this Sprite; copies made through getCopy() get their own array.
     */
    public MasterImage imgSprite = null;

    public Sprite(final Image picture) {
        imgSprite = new MasterImage(null, picture);
    }

    public Sprite(final MasterImage mi) {
        imgSprite = new MasterImage(mi);
    }

    public Sprite getCopy() {
        return new Sprite(imgSprite);
    }

    /**
     * This will generate a Sprite that is empty.
     * The results of manipulating the Sprite will
     * be undefined.
     */
    public Sprite() {
        // With zero size the pixel array is null, so effects or blits on this Sprite fail.
        imgSprite = new MasterImage(null, 0, 0);
    }

    /**
     * Releases the image of this Sprite.
     */
    public void cleanUp() {
        if (imgSprite != null) {
            imgSprite.cleanUp();
            // After cleanUp the size getters throw, as imgSprite is null.
            imgSprite = null;
        }
    }

    /**
     * Height of Sprite
     */
    public int getHeight() {
        return imgSprite.height;
    }

    /**
     * Width of Sprite
     */
    public int getWidth() {
        return imgSprite.width;
    }
}
