/*
 * Paints a horizontal strip of image tabs and keeps exactly one tab selected. A tab can be found
 * by id, ignoring case. A constructor stores the tabs and optional start, filler and end images,
 * then init registers one mouse listener for all tabs, works out the size and calls initGFX.
 * initGFX lays the tabs out left to right and only then sets initDone, which paintComponent checks
 * before drawing anything. The layout positions stored on each ClickableItem must match the order
 * paintComponent uses: start image, then tabs, then fillers, then the end image.
 */
package com.milaren.util.gui.tabpanel;

import com.milaren.util.VarargHelper;
import com.milaren.util.gui.FontInfo;
import com.milaren.util.gui.clickableitem.ClickableItem;
import com.milaren.util.gui.clickableitem.ClickableItemMouseMotionListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabsFrame extends JPanel {
    private static final Logger logger = LoggerFactory.getLogger(TabsFrame.class.getName());
    private final ClickableItem[] tabs;
    private ClickableItemMouseMotionListener ciListener;
    /**
     * True only when start, filler and end images are all present; it decides whether those images
     * are drawn and counted in the width.
     */
    private boolean extendedGFX;

    /**
     * -1 means compute from the images in init; only the extended constructor sets width, and
     * neither constructor sets height.
     */
    int width = -1;
    int height = -1;
    Color backgroundColor = new Color(255, 255, 255);

    private Image imgStart;
    private Image imgFiller;
    private Image imgEnd;

    /**
     * Stays false until initGFX has set every tab's x and y, so a paint that arrives earlier draws
     * nothing.
     */
    private volatile boolean initDone = false;

    /**
     *
     * @param ci
     *            tab items
     * @param bgColor
     *            background color of surround (no images)
     */
    public TabsFrame(final ClickableItem[] ci, final Color bgColor) {
        this.tabs = ci;
        extendedGFX = false;
        backgroundColor = bgColor;

        init();
    }

    /**
     * @param ci
     *            tab items
     * @param bgColor
     *            background color of all tabs and surround
     * @param start
     * @param filler
     * @param end
     * @param w
     *            the width of the frame
     */
    public TabsFrame(final ClickableItem[] ci, final Color bgColor, final Image start, final Image filler,
            final Image end, final int w) {
        this.tabs = ci;
        imgStart = start;
        backgroundColor = bgColor;

        imgFiller = filler;
        imgEnd = end;
        extendedGFX = true;

        // If any of the three images is missing, the decorations are dropped entirely; an error is
        // logged only when some, but not all, of them were given.
        if (imgStart == null || imgEnd == null || imgFiller == null) {
            extendedGFX = false;
            if (imgStart != null || imgEnd != null || imgFiller != null) {
                logger.error("All three images need to be defined: (start, end, filler)=({},{},{})",
                        VarargHelper.va(imgStart != null, imgEnd != null, imgFiller != null));
            }
        }
        // Kept even when extendedGFX is off, so the frame still takes the caller's width.
        width = w;

        init();
    }

    private void init() {
        // With no tabs, ciListener stays null and initDone stays false, so the panel never paints
        // its contents.
        if (tabs == null || tabs.length == 0) {
            logger.error("Error, no item data!");
            return;
        }

        // A single listener gets both motion and click events and is given every tab, so it
        // handles hovering and clicking for the whole strip.
        ciListener = new ClickableItemMouseMotionListener();
        addMouseMotionListener(ciListener);
        addMouseListener(ciListener);

        for (final ClickableItem tab : tabs) {
            ciListener.addItem(tab);
        }

        // Width is computed only when no width was given, and it always comes before initGFX.
        if (width == -1) {
            width = calWidth();
        }
        if (height == -1) {
            height = calHeight();
        }
        setSize(width, height);

        // Init the Graphics
        initGFX();
    }

    public void addTabListener(final ActionListener al) {
        ciListener.addItemsIDClickedListener(al);
    }

    public void removeTabListener(final ActionListener al) {
        ciListener.removeItemsIDClickedListener(al);
    }

    /**
     * Goes through the same path as a click, so the other tabs are deselected and the frame
     * repaints; an unknown id only logs a warning.
     */
    public void setSelectedTab(final String id) {
        final ClickableItem ci = getTab(id);
        if (ci != null) {
            tabClicked(ci);
        }
    }

    public void enableTab(final boolean b, final String id) {
        final ClickableItem ci = getTab(id);
        if (ci != null) {
            ci.setEnabled(b);
        }
    }

    @Override
    protected void paintComponent(final Graphics g) {
        if (!initDone) {
            return;
        }

        super.paintComponent(g);

        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

        // Fills only the clip area with the background, which is enough because everything else is
        // redrawn on top of it.
        final Rectangle clip = g2.getClipBounds();
        g2.setColor(backgroundColor);
        g2.fillRect(clip.x, clip.y, clip.width, clip.height);

        int curX = 0;

        if (extendedGFX) {
            // Start, filler and end images are aligned to the bottom edge, while tab images are
            // drawn at y = 0.
            g2.drawImage(imgStart, curX, height - imgStart.getHeight(this), this);
            curX += imgStart.getWidth(this);
        }

        for (int i = 0; i < tabs.length; i++) {
            final ClickableItem tc = tabs[i];
            if (tc.getCurrImage() == null) {
                logger.error("currentImage on tab[{}] is null", i);
            } else {
                // Hardcode tabs in y-axis
                g2.drawImage(tc.getCurrImage(), curX, 0, this);
            }
            // Moves past the tab's width even when its image is null, so later tabs keep the same
            // positions that initGFX gave them.
            curX += tc.getImageWidth();
            int fontAscend = 0;
            // The disabled state comes before selection: a disabled tab uses the disabled font and
            // colour even when it is selected.
            if (tc.isEnabled()) {
                if (tc.isSelected()) {
                    g2.setColor(tc.selectedColor);
                    g2.setFont(tc.selectedFont);
                    fontAscend = FontInfo.getFontAscent(tc.name, tc.selectedFont);
                } else {
                    g2.setColor(tc.nonSelectedColor);
                    g2.setFont(tc.nonSelectedFont);
                    fontAscend = FontInfo.getFontAscent(tc.name, tc.nonSelectedFont);
                }
            } else {
                g2.setColor(tc.disabledColor);
                g2.setFont(tc.disabledFont);
                fontAscend = FontInfo.getFontAscent(tc.name, tc.disabledFont);
            }
            // drawString takes a baseline, so adding the ascent makes placementY the top of the
            // text rather than its baseline.
            g2.drawString(tc.name, tc.x + tc.point.x + tc.placementX, tc.y + tc.point.y + tc.placementY + fontAscend);
        }

        if (extendedGFX) {
            // draw filler images only if space is left before the end image

            int fillerWidth = width - curX - imgEnd.getWidth(this);

            if (fillerWidth > 0) {
                fillerWidth /= imgFiller.getWidth(this);

                for (int f = 0; f < fillerWidth; f++) {
                    g2.drawImage(imgFiller, curX, height - imgFiller.getHeight(this), this);
                    curX += imgFiller.getWidth(this);
                }
            }
            // Drawn even when there is no room left, directly after the tabs or the last filler.
            g2.drawImage(imgEnd, curX, height - imgEnd.getHeight(this), this);

        }

    }

    /**
     * Is a particular Tab Enabled?
     *
     * @param id
     * @return True if the tab is enabled
     */
    public boolean isTabEnabled(final String id) {
        final ClickableItem ci = getTab(id);
        boolean isEnabled = false;
        if (ci != null) {
            isEnabled = ci.isEnabled();
        }
        return isEnabled;
    }

    /**
     * Matches ids ignoring case and returns the first match; a missing id logs a warning and
     * returns null, which every caller checks.
     */
    private ClickableItem getTab(final String id) {
        for (final ClickableItem tab : tabs) {
            if (tab.id.equalsIgnoreCase(id)) { return tab; }
        }

        logger.warn("tab not found. ID = {}", id);
        return null;
    }

    /**
     * @return Combined width of all ButtonImage and possible startImage/endImage
     */
    protected int calWidth() {
        // Filler images are not counted, so without a given width no filler is drawn, because the
        // start, tabs and end already fill the width.
        int w = 0;
        if (extendedGFX) {
            w += (imgStart.getWidth(this) + imgEnd.getWidth(this));
        }

        for (final ClickableItem tab : tabs) {
            w += tab.getImageWidth();
        }
        return w;
    }

    /**
     * @return Height of the first tab's ButtonImage
     */
    private int calHeight() {
        // Only the first tab's height is used; init's empty check makes sure tabs[0] exists.
        return tabs[0].getImageHeight(); // TODO: get max from all tabs
    }

    // POST: tci is selected, all other tabs are deselected
    protected void tabClicked(final ClickableItem tci) {
        // The loop deselects whichever tab was selected and selects the target only if it was not
        // selected already. If the target was the selected tab, the loop clears it, and the call
        // after the loop selects it again.
        for (final ClickableItem tab : tabs) {
            if (tab.isSelected()) {
                tab.setSelected(false);
            } else if (tci.id.equalsIgnoreCase(tab.id)) {
                tab.setSelected(true);
            }
        }
        tci.setSelected(true);
        repaint();
    }

    /**
     * Sets x,y in each tab and
     * Sets initDone to true
     */
    private void initGFX() {
        // Starts after the start image and adds each tab's image width, the same progression that
        // paintComponent uses for curX.
        int curWidth = 0;

        if (extendedGFX) {
            curWidth += imgStart.getWidth(this);
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].x = curWidth;
            tabs[i].y = 0;
            curWidth += tabs[i].getImageWidth();
        }

        initDone = true;
    }
}
