/*
 * Groups several GUI items into one panel, places them by absolute position or by flow, and grows
 * the panel to fit. Flow placement depends on the design's Placement mode and the item spacing:
 * getNextXValue and then getNextYValue compute the next position from the current panel size and a
 * shared running index. reset, update, setPanel, lock and unLock are forwarded to every added
 * item, including non-visual ones; cleanUp cleans them up and empties the list.
 */
package com.milaren.clientgui.items;

import com.milaren.clientgui.Placement;
import com.milaren.clientgui.locks.ILock;
import com.milaren.clientgui.panels.CommonItemPanel;
import com.milaren.clientgui.reader.GUIItemData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This handles the itemlayout, alignment on components relative to each other and
 * configuration of the design
 */
public class DFItemComponent extends DFPanelGUIItem implements ILock {
    private static final Logger logger = LoggerFactory.getLogger(DFItemComponent.class);
    /**
     * Placement mode from the design data; it selects the flow rule in getNextXValue and
     * getNextYValue.
     */
    private final Placement itemplacement;
    private final int itemSpace;

    // the layout for the component is dependent of the design placement mode
    // and the space mode.

    private List<GUIItem> itemList = new ArrayList<GUIItem>();

    public DFItemComponent(final GUIItemData data) {
        super(data);
        itemplacement = Placement.getPlacementFromModel(data.getDesign());
        itemSpace = data.getItemSpace();
        // setLockId is a no-op here, so this call stores nothing; lock and unLock calls are
        // forwarded to the children instead.
        setLockId(data.getLock());

        initGui(data);
    }

    private void initGui(final GUIItemData data) {
        setLayout(new DFXYLayout());

        // The container itself takes no focus; whether its children can take it is decided per
        // item when they are added.
        setFocusable(false);

        if (data.getBGTransparent()) {
            setOpaque(false);
        }
    }

    @Override
    public void cleanUp() {
        for (GUIItem guiItem : itemList) {

            guiItem.cleanUp();
            guiItem = null;
        }
        // The list is replaced rather than cleared, and the layout is dropped before the
        // superclass cleanup.
        itemList = new ArrayList<GUIItem>();
        setLayout(null);
        super.cleanUp();
    }

    @Override
    public void reset() {
        for (GUIItem guiItem : itemList) {
            guiItem.reset();
        }

    }

    @Override
    public void update() {
        for (GUIItem guiItem : itemList) {
            guiItem.update();
        }
        // Layout and repaint happen once, after all children have updated.
        revalidate();
        repaint();

    }

    @Override
    public void showIllegal(final boolean illegal) {
    }

    /**
     * Widens this panel so the item's right edge fits, keeping its height; for example an item at
     * x 90 with width 40 in a 100-wide panel grows the panel to 130.
     */
    public void resizeComponent(final DFPanelGUIItem item) {
        if (null == item) {
            return;
        }

        final Rectangle rec = item.getBounds();
        final int xPlacement = rec.x;
        final int itemWidth = item.getSize().width;
        final int itemHeight = item.getSize().height;

        if ((xPlacement + itemWidth) <= getSize().width) {
            return; // do nothing, it is ok.
        }
        // the component needs to grow
        setSize(xPlacement + itemWidth, getSize().height);
        item.setSize(itemWidth, itemHeight);
    }

    @Override
    public void setPanel(final CommonItemPanel panel) {

        for (final GUIItem guiItem : itemList) {
            guiItem.setPanel(panel);
        }
    }

    /**
     * X must be computed before Y, because getNextXValue advances the index that getNextYValue
     * reads.
     */
    public void addGUIItemFlowSetup(final DFPanelGUIItem guiItem, final boolean canGainFocus) {
        final int xValue = getNextXValue();

        final int yValue = getNextYValue();

        addGUIItem(guiItem, canGainFocus, xValue, yValue);

    }

    public void addGUIItemXYSetup(final DFPanelGUIItem guiItem, final int relX, final int relY) {
        // X and Y are relative to this container's origin, like the positions the factory gives.
        final int xValue = relX;
        final int yValue = relY;

        // Items placed by XY are never focusable.
        addGUIItem(guiItem, false, xValue, yValue);

    }

    private void addGUIItem(final DFPanelGUIItem guiItem, final boolean canGainFocus, final int xValue,
            final int yValue) {
        addVisuelComponent(guiItem, xValue, yValue);
        itemList.add(guiItem);

        if (!canGainFocus) {
            guiItem.setFocusable(false);
        }
    }

    /**
     * Non-visual items get the forwarded calls but take no space and get no position.
     */
    public void addNonVisualItem(final GUIItem item) {
        itemList.add(item);
    }

    // this method is used in both the flow and xy setup
    private void addVisuelComponent(final DFPanelGUIItem panel, final int xValue, final int yValue) {
        final int componentWidth = panel.getSize().width;
        final int componentHeight = panel.getSize().height;

        add(panel, new DFXYConstraints(xValue, yValue, componentWidth, componentHeight));
        setNewSize(componentWidth, componentHeight, xValue, yValue);

    }

    /**
     * Grows the panel, never shrinks it: at 100 by 20, adding a 50 by 30 item at (80, 0) gives 130
     * by 30.
     */
    private void setNewSize(final int componentWidth, final int componentHeight, final int xValue, final int yValue) {
        final int currentWidth = getSize().width;
        final int currentHeight = getSize().height;

        final int newWidth;
        if (componentWidth + xValue > currentWidth) {
            newWidth = componentWidth + xValue;
        } else {
            newWidth = currentWidth;
        }

        final int newHeight;
        if (componentHeight + yValue > currentHeight) {
            newHeight = componentHeight + yValue;
        } else {
            newHeight = currentHeight;
        }

        setSize(newWidth, newHeight);
    }

    // do setup based on the placement on the x axis and the available space
    private int currentSetupIndex = 0;

    private int getNextXValue() {
        int xValue = 0;
        final int currentWidth = getSize().width;

        // Horizontal: the first item goes at x 0, each later one at the current width plus
        // itemSpace, so after a 60-wide item with space 5 the next starts at 65.
        if (itemplacement == Placement.HORIZONTAL) {
            if (currentWidth == 0) {
                xValue = currentWidth;
            } else {
                xValue = currentWidth + itemSpace;
            }
        }
        if (itemplacement == Placement.VERTICAL) {
            xValue = 0;
        }
        // In the vertical mix mode the first two items share column 0 and later items go to the
        // right of the current width.
        if (itemplacement == Placement.VERTICAL_MIX) {
            if (currentSetupIndex < 2) { // first two component should be stacked
                xValue = 0; // vertically
            } else {
                xValue = currentWidth + itemSpace;
            }
        }

        currentSetupIndex++;
        return xValue;
    }

    // do setup based on the placement on the y axis and the available space

    private int preYValue = 0;

    /**
     * Relies on the index already incremented by getNextXValue: on the third flow item the index
     * is 3, so that item reuses the second item's Y and sits beside it.
     */
    private int getNextYValue() {
        int yValue = 0;
        final int currentHeight = getSize().height;

        if (itemplacement == Placement.HORIZONTAL) {
            yValue = 0;
        } else if (itemplacement == Placement.VERTICAL) {
            // Vertical adds itemSpace even for the first item, so with space 5 it lands at y 5.
            yValue = currentHeight + itemSpace;
        } else if (itemplacement == Placement.VERTICAL_MIX) {
            if (currentSetupIndex == 3) {
                yValue = preYValue;
            } else {
                yValue = currentHeight + itemSpace;
            }
        }
        // Remembered so the vertical mix mode can align the third item with the second.
        preYValue = yValue;
        return yValue;
    }

    /**
     * Intentionally empty, so this component holds no lock ID of its own.
     */
    @Override
    public void setLockId(final String lockId) {
    }

    @Override
    public void lock(final String lockId) {
        // Only children implementing ILock receive the lock; other items are skipped.
        for (final GUIItem guiItem : itemList) {
            if (guiItem instanceof ILock) {
                final ILock pi = (ILock) guiItem;
                pi.lock(lockId);
            }
        }
    }

    @Override
    public void unLock(final String lockId) {
        for (final GUIItem guiItem : itemList) {
            if (guiItem instanceof ILock) {
                final ILock pi = (ILock) guiItem;
                pi.unLock(lockId);
            }
        }
    }
}
