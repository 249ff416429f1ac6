package com.milaren.util.gui.tabpanel;

import com.milaren.clientgui.reader.DFTabData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;
import com.milaren.util.gui.FontInfo;
import com.milaren.util.gui.clickableitem.ClickableItem;
import com.milaren.util.gui.gfx.engine.SpritePlacement;

import java.awt.Color;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel that builds a strip of clickable tabs from DFTabData and hosts them in a single TabsFrame.
 */
public class DFTabs extends JPanel {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.util.gui.tabpanel.DFTabs");
    private TabsFrame frame;

    private DFXYLayout layout = new DFXYLayout();
    private DFTabData[] tabData;

    /**
     * @param td
     *            tab data for constructing tabs
     * @param bgColor
     *            background color of all tabs and surround
     */
    public DFTabs(final DFTabData[] td, final Color bgColor) {
        this.tabData = td;

        // On missing data init adds an error label and returns null; frame then stays null and the
        // listener and tab methods below throw NullPointerException.
        final ClickableItem[] ci = init();
        if (ci != null) {
            this.frame = new TabsFrame(ci, bgColor);
            // Image calculations is done in frame
            addGFX();
        }
    }

    /**
     * @param td
     *            tab data for constructing tabs
     * @param bgColor
     *            background color of all tabs and surround
     * @param width
     *            the width of the frame
     */
    public DFTabs(final DFTabData[] td, final Color bgColor, final int width) {
        tabData = td;

        final ClickableItem[] ci = init();
        if (ci != null) {
            // The start, filler and end images are all taken from the first tab's data only.
            final Image filler = td[0].filler;
            final Image end = td[0].endImage;
            final Image start = td[0].startImage;
            frame = new TabsFrame(ci, bgColor, start, filler, end, width);
            // Image calculations is done in frame
            addGFX();
        }

    }

    /**
     * Drops references and children; the panel must not be used afterwards, since frame and
     * tabData are null.
     */
    public void cleanUp() {
        tabData = null;
        frame = null;
        layout = null;
        this.removeAll();
    }

    protected ClickableItem[] init() {
        if (tabData == null || tabData.length == 0) {
            logger.error("no tab data!");
            this.add(new Label("Error: No tab data!"));
            return null;
        }

        final ClickableItem[] ci = createClickableItems();
        if (ci == null) {
            logger.error("internal error!");
            this.add(new Label("Error: Internal error!"));
            return null;
        }

        return ci;
    }

    /**
     * Builds one item per tab; the first is selected, the rest start unselected.
     */
    protected ClickableItem[] createClickableItems() {
        final ClickableItem[] cl = new ClickableItem[tabData.length];

        // Any exception stops the loop and is only logged, so the returned array can contain null
        // entries past the failing index.
        try {
            for (int i = 0; i < tabData.length; i++) {
                cl[i] = new ClickableItem();
                cl[i].imgSelectedTab = tabData[i].selectedImage;
                cl[i].imgNotSelectedTab = tabData[i].nonSelectedImage;
                // Image sizes are read with this as observer; an image not yet loaded reports -1.
                final int sw = tabData[i].selectedImage.getWidth(this);
                final int sh = tabData[i].selectedImage.getHeight(this);
                final int nw = tabData[i].nonSelectedImage.getWidth(this);
                final int nh = tabData[i].nonSelectedImage.getHeight(this);
                if (sw != nw) {
                    logger.warn("width of selectedImage and nonSelectedImage differs. Using width of selectedImage");
                }
                if (sh != nh) {
                    logger.warn("height of selectedImage and nonSelectedImage differs. Using height of selectedImage");
                }
                // The selected image's size governs layout even when the non-selected image
                // differs.
                cl[i].setImageWidth(sw);
                cl[i].setImageHeight(sh);

                cl[i].id = tabData[i].getID();
                cl[i].name = tabData[i].getName();
                cl[i].selectedFont = tabData[i].selectedFont;
                cl[i].nonSelectedFont = tabData[i].nonSelectedFont;
                cl[i].disabledFont = tabData[i].disabledFont;
                cl[i].point = tabData[i].point;
                cl[i].selectedColor = tabData[i].selectedFontColor;
                cl[i].nonSelectedColor = tabData[i].nonSelectedFontColor;
                cl[i].disabledColor = tabData[i].disabledFontColor;
                // Text offset inside the tab, resolved from the placement setting, text extent and
                // the selected image's size.
                cl[i].placementX = SpritePlacement.resolvePlacement(tabData[i].textPlacementX,
                        FontInfo.getFontWidth(tabData[i].getName(), tabData[i].selectedFont),
                        tabData[i].selectedImage.getWidth(null));
                cl[i].placementY = SpritePlacement.resolvePlacement(tabData[i].textPlacementY,
                        FontInfo.getFontHeight(tabData[i].getName(), tabData[i].selectedFont),
                        tabData[i].selectedImage.getHeight(null));
                if (tabData[i].disabledImage != null) {
                    cl[i].buttonDisabled = tabData[i].disabledImage;
                }
                if (i == 0) {
                    cl[i].setSelected(true);
                } else {
                    cl[i].setSelected(false);
                }
            }
        } catch (final Exception e) {
            logger.error("createClickableItems", e);
        }
        return cl;
    }

    private void addGFX() {
        this.setLayout(layout);
        // Panel size is copied from the frame, which has already computed its size in its
        // constructor.
        this.setSize(frame.getSize());

        this.add(frame, new DFXYConstraints(0, 0, frame.getSize().width, frame.getSize().height));
    }

    /**
     * Listener when a tab is pressed.
     *
     * @param al
     */
    public void addTabListener(final ActionListener al) {
        frame.addTabListener(al);
    }

    /**
     * Remove listener when a tab is pressed.
     *
     * @param al
     */
    public void removeTabListener(final ActionListener al) {
        frame.removeTabListener(al);
    }

    /**
     * What tab is selected.
     * 
     * @param id
     */
    public void setSelectedTab(final String id) {
        frame.setSelectedTab(id);
    }

    /**
     * Meant to change the text in an existing tab; currently does nothing.
     * 
     * @param id
     * @param txt
     */
    public void setTabText(final String id, final String txt) {
    }

    /**
     * Meant to change the text color in an existing tab; currently does nothing.
     * 
     * @param id
     * @param c
     */
    public void setTabTextColor(final String id, final Color c) {
    }

    /**
     * Meant to change the icon in an existing tab; currently does nothing.
     * 
     * @param id
     * @param ico
     * @param x
     * @param y
     */
    public void setTabIcon(final String id, final Image ico, final int x, final int y) {
    }

    /**
     * Enable the tab in case it has been previously disabled.
     * 
     * @param id
     */
    public void enableTab(final String id) {
        frame.enableTab(true, id);
    }

    /**
     * Disable the tab in case it is enabled right now.
     * 
     * @param id
     */
    public void disableTab(final String id) {
        frame.enableTab(false, id);
    }

    /**
     * Is a particular Tab Enabled?
     * 
     * @param id
     * @return Returns true if the tab is Enabled.
     *         False if it is not or the tab does not exist
     */
    public boolean isEnabled(final String id) {
        return frame.isTabEnabled(id);
    }

    /**
     * Does a particular Tab exist?
     * 
     * @param id
     * @return Returns true if the tab exists, false otherwise
     */
    public boolean containsTab(final String id) {
        // Matches ids case-sensitively, while TabsFrame looks tabs up ignoring case.
        for (final DFTabData element : tabData) {
            if (element.getID().equals(id)) {
                return true;
            }
        }
        return false;
    }

}
