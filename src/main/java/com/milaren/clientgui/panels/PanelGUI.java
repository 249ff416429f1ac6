/*
 * Base Swing panel holding the state that does not depend on layout: an optional DFBorder, a
 * background image, a selection mode and a toa string. Subclasses supply setPanelComponent and
 * update. The border is painted only after setBorder or setBorderData has switched drawing on, so
 * a border made by setEmptyBorder exists but is not drawn.
 */
package com.milaren.clientgui.panels;

import com.milaren.clientgui.conf.awt.DFBorder;
import com.milaren.clientgui.reader.BorderData;
import com.milaren.clientgui.reader.PanelData;
import com.milaren.core.api.BaseComponent;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.ImageCanvas;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *
 *         Abstract class containing methods not dependent of the layout.
 *
 */
public abstract class PanelGUI extends JPanel
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.ext.PanelGUI");

	protected DFBorder dfBorder = null;
	/**
	 * Gates drawing in paintComponent; set by setBorder and setBorderData but not by
	 * setEmptyBorder.
	 */
	private boolean hasDFBorder = false;
	private String toa = null;
	private PanelData.SelectionMode forSelectionMode;

	protected PanelGUI()
	{
	}

	public void init()
	{
	}

	/**
	 * Disposes of the border before dropping it and removing the children; destroy does the same
	 * without touching the border.
	 */
	public void cleanUp()
	{
		setLayout(null);
		if (dfBorder != null)
		{
			dfBorder.cleanUp();
		}
		dfBorder = null;
		removeAll();
	}


	final String getToa()
	{
		return toa;
	}

	final void setTOA(String toa)
	{
		this.toa = toa;
	}


	protected void setSelectionMode(PanelData.SelectionMode mode)
	{
		this.forSelectionMode = mode;
	}

	public final PanelData.SelectionMode getSelectionMode()
	{
		return forSelectionMode;
	}

	protected void setBackgroundImage(String backgroundPath)
	{
		// set background
		if (backgroundPath == null || backgroundPath.equalsIgnoreCase(""))
		{
			return;
		}
		try
		{
			ImageCanvas background = new ImageCanvas(backgroundPath);
			// The image area is taken from getSize() at call time, so the panel should already be
			// sized when this runs.
			this.add(background, new DFXYConstraints(0, 0, getSize().width, getSize().height));
		}
		catch (Exception e)
		{
			logger.error("not able to resolve the path: {}", backgroundPath, e);
		}
	}

	public void setPanelSize(int x, int y)
	{
		this.setSize(x, y);
	}

	protected void setEmptyBorder(int width, int height)
	{
		dfBorder = new DFBorder(width, height, this);
	}

	protected void setBorder(Dimension size, BorderData borderData)
	{
		dfBorder = new DFBorder(size.width, size.height, borderData, this);
		hasDFBorder = true;
	}

	
	/**
	 * Update the border data of the border in the panel.
	 *  
	 * @param bData
	 * 			The border data containing new settings.
	 */
	public void setBorderData(BorderData bData)
	{
		hasDFBorder = true;
		// Requires an existing border from setBorder or setEmptyBorder; afterwards that border is
		// also drawn.
		this.dfBorder.setPanelBorder(bData);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// The border is drawn after the normal component painting, so it appears on top of it.
		super.paintComponent(g);
		if (hasDFBorder)
		{
			final Graphics2D g2d = (Graphics2D) g;
			dfBorder.drawBorder(g2d);
		}
	}

	public void requestFocusForFirstItem()
	{
	}

	public void destroy()
	{
		this.setLayout(null);
		this.removeAll();
	}

	protected abstract void setPanelComponent(BaseComponent component);

	protected abstract void update();
}
