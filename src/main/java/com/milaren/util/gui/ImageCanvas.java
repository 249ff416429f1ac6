package com.milaren.util.gui;

import com.milaren.clientgui.GUIController;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows one image of the model, at its own size; the component takes the image's size.
 */
public class ImageCanvas extends JComponent
{
	private static final long serialVersionUID = 1L;

	private transient BufferedImage image;

	/**
	 * @param path the image's name, as the GUI's image cache knows it
	 */
	public ImageCanvas(String path)
	{
		setOpaque(false);
		setImage(path);
	}

	/**
	 * Shows another image; a missing image leaves the canvas empty (size 0).
	 */
	public void setImage(String path)
	{
		image = GUIController.getInstance().getImage(path);
		Dimension size = image == null ? new Dimension(0, 0)
				: new Dimension(image.getWidth(), image.getHeight());
		setPreferredSize(size);
		setSize(size);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}
}
