/*
 * A Swing panel that shows one image layout. One constructor takes the size from the layout's
 * length and height and uses a white background. The other takes the size from the unit's layout
 * rectangle and the layout's own background color. Both build a BlockTranslator from the layout
 * offsets, pixel factor and y direction, wrap it in a controller, and place a single BlockPanel
 * that fills the panel. update fetches blocks on the calling thread and hands them to the panel
 * through GuiExecutor.
 */
package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.reader.GUIUnitData;
import com.milaren.clientgui.reader.ImageLayoutData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.gui.GuiExecutor;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class ImageLayoutHolder extends JPanel {

	private static final Logger logger = LoggerFactory.getLogger(ImageLayoutHolder.class);

	private ImageLayoutData itemData;
	private ImageLayoutController controller;
	private BlockPanel blockPanel;
	private Rectangle size;

	public ImageLayoutHolder(ImageLayoutData data) {
		itemData = data;
		initData(data);

		initGui(getSize(data), Color.WHITE);
	}

	public ImageLayoutHolder(GUIUnitData unitData) {
		itemData = unitData.getImageLayoutData();
		initData(itemData);

		initGui(getSize(unitData), itemData.getBGColor()); // TODO check if BG color is correct
	}

	/**
	 * Any exception while reading length or height, such as a missing style, falls back to a 100
	 * by 100 size.
	 */
	private static Rectangle getSize(ImageLayoutData data) {
		int w;
		int h;
		try {
			w = data.getLength();
			h = data.getHeight();
		} catch (Exception e) {
			logger.error("Could not get width and/or height for item '" + data.getID()
					+ "'. A style specifying this might not exist.");
			w = 100;
			h = 100;
		}
		return new Rectangle(w, h);
	}

	private static Rectangle getSize(GUIUnitData unitData) {
		int w = unitData.getLayoutData().getRectangle().width;
		int h = unitData.getLayoutData().getRectangle().height;
		return new Rectangle(w, h);
	}

	private void initData(ImageLayoutData data) {
		BlockTranslator bt = new BlockTranslator(data.getOffSetX(), data.getOffSetY(), data.getPixelFactor(), data.getyDirection());
		controller = new ImageLayoutController(bt, data);
	}

	private void initGui(Rectangle s, Color bgColor) {
		size = s;

		setLayout(new GridBagLayout());
		// The holder paints nothing itself; the background color is set on the block panel
		// instead.
		setOpaque(false);

		blockPanel = new BlockPanel(itemData);
		blockPanel.setBackground(bgColor);

		GridBagConstraints gbc = new GridBagConstraints();
		// Fill BOTH with weights of 1 lets the single block panel take all of the holder's space.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(blockPanel, gbc);
	}

	/**
	 * Width and height report the fixed size chosen at construction, not the panel's laid-out
	 * bounds.
	 */
	@Override
	public int getWidth() {
		return (int) size.getWidth();
	}

	@Override
	public int getHeight() {
		return (int) size.getHeight();
	}

	/**
	 * The exporter runs on the caller's thread; only the setBlocks call is handed to GuiExecutor.
	 * An empty list is still passed on to the panel.
	 */
	public void update(BaseComponent comp) {
		final List<Block> blocks = controller.getBlocks(comp);

		if (blocks.isEmpty()) {
			logger.info("The list of blocks is empty. There are no images to be shown.");
		}

		Runnable doit = new Runnable() {

			@Override
			public void run() {
				blockPanel.setBlocks(blocks);
			}

		};

		GuiExecutor.getInstance().execute(doit);
	}

	@Deprecated
	public Component getPanel() {
		return this;
	}
}
