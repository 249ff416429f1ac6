/*
 * A Swing panel that draws a list of Block objects, pre-rendered once into a translucent
 * off-screen image that paintComponent copies onto the panel. setBlocks is the entry point: it
 * sorts the blocks, collects those with a non-null anchor, attaches one mouse listener the first
 * time anchors appear, rebuilds the image and sets the preferred size from the blocks' extent. The
 * listener uses the anchor list for hover highlighting, and on a click it resolves the anchor
 * string to a component through the GUI controller and tells that component's world it was picked.
 */
package com.milaren.util.gui.block;

import com.milaren.clientgui.GUIController;
import com.milaren.core.api.BaseComponent;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlockPanel extends JPanel {

    private static final Logger logger = LoggerFactory.getLogger(BlockPanel.class.getName());
    private List<Block> blocks = Collections.emptyList();
    private List<Block> anchors = Collections.emptyList();
    private Image bufferedImage = null;
    //MouseListener: make only when needed
    //created at request ( a MouseListener is created if the data is present ).
    private AnchorListener listener = null;

    public BlockPanel() {
        setFocusable(false);
    }

    /**
     * Scans the anchors in sorted order and returns the first block containing the mouse point, or
     * null when none does.
     */
    private Block findAnchoredBlock(MouseEvent e) {
        for (Block block : anchors) {
            if (block.getAnchor() == null) continue;
            if (block.isIn(e.getPoint())) {
                return block;
            }
        }
        return null;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (bufferedImage != null) {
            g.drawImage(bufferedImage, 0, 0, this);
        }
    }

    /**
     * The caller's list is stored and sorted in place, so Block must be comparable. An empty list
     * only clears the image and returns, leaving anchors, the listener and the preferred size as
     * they were.
     */
    public void setBlocks(List<Block> blocks) {
        this.blocks = blocks;
        if (blocks.isEmpty()) {
            bufferedImage = null;
            return;
        }
        Collections.sort(blocks);
        anchors = extractAnchorBlocks(blocks);
        if (anchors != null && anchors.size() > 0) {
            // The listener is added at most once per panel, so later calls reuse it and get no
            // duplicate events.
            if (listener == null) {
                listener = new AnchorListener();
                addMouseListener(listener);
                addMouseMotionListener(listener);
            }
        }
        bufferedImage = getImage();
        Dimension area = getDimension();
        this.setPreferredSize(area);
        revalidate();
    }

    private BufferedImage getImage(){
        Dimension area = getDimension();

        try {
            // Width or height of zero makes image creation throw, and a missing graphics
            // configuration fails here too; either way the catch logs and the method returns null,
            // so nothing is drawn.
            BufferedImage bi = this.getGraphicsConfiguration().createCompatibleImage(area.width, area.height, Transparency.TRANSLUCENT);
            Graphics2D g2d = bi.createGraphics();
            g2d.setComposite(AlphaComposite.SrcOver);

            for(Block block: blocks){
                block.paint(g2d);
            }
            g2d.dispose();

            return bi;
        }catch (Exception ex){
            logger.error("Unhandled exception caught while creating image for block {}. Possibly a result of a modeling mistake", this);
        }

        return null;
    }

    /**
     * Each block's right and bottom edges are compared with the running size, which is stored with
     * 10 pixels of padding. A block at x=20 with width 30.5 gives 50.5, so the width becomes 60; a
     * later block ending at 55 does not enlarge it, since 55 < 60.
     */
    private Dimension getDimension() {
        Dimension area = new Dimension(0, 0);
        for (Block block : blocks) {
            double width = block.getXPos() + block.getBoundingBox().getWidth();
            if (width > area.width) area.width = (int) width+10 ;
            double height = block.getYPos() + block.getBoundingBox().getHeight();
            if (height > area.height) area.height = (int) height+10;
        }

        if(area.height == 0 || area.width ==0) logger.error("One of the dimensions of this block ("+this+") is zero. : {}", area );
        return area;
    }

    private static final List<Block> extractAnchorBlocks(List<Block> blocks) {
        List<Block> anchors = new ArrayList<Block>();
        for (Block block : blocks) {
            if (block.getAnchor() == null) continue;
            anchors.add(block);
        }
        return anchors;
    }


    private final class AnchorListener extends MouseAdapter {

        /**
         * The block currently highlighted as hovered, or null.
         */
        private Block currentAnchor = null;

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            if (currentAnchor != null) {
                currentAnchor.setMouseOver(false);
                currentAnchor = null;
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
            Block block = findAnchoredBlock(e);
            if (currentAnchor != null) {
                // Returning here keeps the hover flag from being reset on every move within the
                // same anchor.
                if (currentAnchor == block) {
                    return; //the same anchor, don't repaint
                }
                currentAnchor.setMouseOver(false);
            }
            currentAnchor = block;
            if (block != null) {
                block.setMouseOver(true);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            Block block = findAnchoredBlock(e);
            if (block != null) {
                String anchor = block.getAnchor();
                // The anchor text is used as the key for the state holder; a missing one is only
                // logged.
                BaseComponent component = GUIController.getInstance().getManager().getConfiguration().getStateHolder(anchor);
                if (component != null) {
                    component.getWorld().componentPicked(component, true);
                } else {
                    logger.error("Mouseclicked on anchor, but component '{}' not found", anchor);
                }
            }
        }

    }


}
