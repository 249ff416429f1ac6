/*
 * Inserts an image layout into the GUI. From the unit data it builds the translator and
 * controller, then puts a BlockPanel inside a scroll pane sized to the layout rectangle and
 * colored with the layout background. update fetches the blocks on the calling thread, which runs
 * the exporter, and passes only the panel update to GuiExecutor.
 */
package com.milaren.util.gui.block;

import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.ImageLayoutData;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * inserts the image layout panel in the gui
 *
 */
public class ImageLayoutHolder {

    private static final Logger logger = LoggerFactory.getLogger(ImageLayoutHolder.class.getName());
    private ImageLayoutController controller;
    private BlockPanel blockPanel;
    private JScrollPane scrollPane;
    /**
     * Size of the layout rectangle, used as the scroll pane's preferred size; a larger panel
     * scrolls inside it.
     */
    private int width, height;

    public ImageLayoutHolder(GUIUnitData unitData) {
        ImageLayoutData data = unitData.getImageLayoutData();
        initData(data);

        int w = unitData.getLayoutData().getRectangle().width;
        int h = unitData.getLayoutData().getRectangle().height;
        initGui(w, h, data.getBGColor());
    }

    private void initData(ImageLayoutData data) {
        BlockTranslator bt = new BlockTranslator(data.getOffSetX(), data.getOffSetY(), data.getPixelFactor(), data.getyDirection());
        controller = new ImageLayoutController(bt, data.getExtraData(), data.getExporterID());
    }

    private void initGui(int styleWidth, int styleHeight, Color bgColor) {
        this.width = styleWidth;
        this.height = styleHeight;
        blockPanel = new BlockPanel();
        blockPanel.setBackground(bgColor);
        scrollPane = new JScrollPane(blockPanel);
        scrollPane.setPreferredSize(new Dimension(width, height));
        scrollPane.setBackground(bgColor);
        scrollPane.setFocusable(false);        
    }

    public JComponent getPanel() {
        return scrollPane;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void update() {

        final List<Block> blocks = controller.getBlocks();
        if(blocks.isEmpty()) logger.warn("The list of blocks is empty. There are no images to be shown.");

        // An empty list is still handed over, so the panel drops its previous image.
        Runnable doit = new Runnable() {
            @Override
            public void run() {
                blockPanel.setBlocks(blocks);
                blockPanel.repaint();
            }
        };
        GuiExecutor.getInstance().execute(doit);

    }

}
