/*
 * Displays a static image: the constructor loads the configured path into an ImageCanvas, sizes
 * the panel to the image's preferred size and places the canvas at the origin, while update, reset
 * and showIllegal do nothing.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.reader.ImageItemData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.ImageCanvas;

import java.awt.Dimension;

/**
 * Static component showing an image
 */
public class DFImage extends DFPanelGUIItem {

    private final String path;

    public DFImage(final ImageItemData itemData) {
        super(itemData);
        path = itemData.getImagePath();

        setupImage(itemData);
    }

    private void setupImage(final ImageItemData itemData) {
        setLayout(new DFXYLayout());
        // A transparent item does not paint its own background, so only the image shows.
        if (itemData.getBGTransparent()) {
            setOpaque(false);
        }

        final ImageCanvas imageCanvas = new ImageCanvas(path);
        final Dimension size = imageCanvas.getPreferredSize();
        final int w = size.width;
        final int h = size.height;
        setSize(w, h);
        add(imageCanvas, new DFXYConstraints(0, 0, w, h));

    }

    @Override
    public void update() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void showIllegal(final boolean illg) {
    }
}
