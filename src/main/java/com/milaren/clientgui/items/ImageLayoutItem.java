/*
 * Wraps an ImageLayoutHolder built from the layout data in a transparent panel and hands each
 * update to the holder with this item's generic component; illegal-state display and reset do
 * nothing.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.reader.ImageLayoutData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.blocknew.ImageLayoutHolder;

public class ImageLayoutItem extends DFPanelGUIItem {

    private ImageLayoutHolder holder;

    public ImageLayoutItem(ImageLayoutData data) {
        super(data);
        holder = new ImageLayoutHolder(data);

        setLayout(new DFXYLayout());
        setOpaque(false);
        // The holder's panel sits at the origin at the holder's own width and height, not at the
        // item data's size.
        add(holder.getPanel(), new DFXYConstraints(0, 0, holder.getWidth(), holder.getHeight()));
    }

    /**
     * Lets the layout holder update itself from the generic component.
     */
    @Override
    public void update() {
        holder.update(getGenericComponent());
    }

    @Override
    protected void showIllegal(boolean illegal) {
    }

    @Override
    public void reset() {
    }
}
