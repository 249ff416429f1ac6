/*
 * Shows a status as a filled circle coloured per status, with an optional text label to its right.
 * A change goes through setStatus, which lets the current status choose the resulting one via
 * nextStatus, updates the label and repaints. paintComponent then draws the circle in that
 * status's colour. Colours and texts come from the status definitions of the StatusIndicatorData.
 */
package com.milaren.clientgui.panels;

import com.milaren.clientgui.eventsystem.StatusListener;
import com.milaren.clientgui.reader.StatusIndicatorData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Collections;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *   		
 *  This class is to show the status of GUI.
 *  the status is shown by a color and a corresponding text.
 *  
 */
public class StatusShower extends JPanel implements StatusListener
{ 
	private final int width;

	private final int panelHeight;

	private final int radius; 

	private final int indicatorPlacementX;

	private final int indicatorPlacementY;

	private final boolean statusTextOn;

	private Map<StatusIndicatorData.StatusType, StatusIndicatorData.StatusDefinition> statusData = Collections.emptyMap();
	private static final StatusIndicatorData.StatusType defaultStatus = StatusIndicatorData.StatusType.READY;

	private StatusIndicatorData.StatusType currentStatus = defaultStatus;
	private JLabel lblStatus;

	/**
	 * Only reached through the public constructor, which always turns the text on.
	 */
	private StatusShower(int width, int height, int radius, boolean statusText, int indicatorPlaceX, int indicatorPlaceY)
	{ 
		this.width = width;
		this.panelHeight = height;
		this.radius = radius; 
		this.indicatorPlacementX = getX(indicatorPlaceX);
		// A value of -1 means automatic placement: x becomes 0 and y centres the circle
		// vertically, e.g. height 20 and radius 5 give 20/2 - 5 = 5.
		this.indicatorPlacementY = getY(indicatorPlaceY, height, radius);
		this.statusTextOn = statusText;

		setOpaque(false);
		initGui(); 
	}

	public StatusShower(StatusIndicatorData siData)
	{
		this(siData.width, siData.height, siData.radius, true, siData.itemX, siData.itemY);
		// Runs before setStatusColors, so the first text is looked up while statusData is still
		// the empty map.
		statusChanged(defaultStatus);
		setStatusColors(siData);
	}

	private int getX(int x)
	{
		return x == -1 ? 0 : x;
	}
	private int getY(int y, int h, int r)
	{
		return y == -1 ? h / 2 - r : y;
	}

	private void setStatusColors( StatusIndicatorData si)
	{
		statusData = si.getStatusData();
	} 

	private void initGui()
	{
		// getWidth is overridden to return the width field, which is already assigned here, so
		// this is the configured width, not a laid-out one.
		final int totalWidth = getWidth();

		setLayout(new DFXYLayout());
		setSize(totalWidth, panelHeight);
		setFocusable(false);

		if (statusTextOn)
		{
			lblStatus = new JLabel();
			lblStatus.setFocusable(false);
			lblStatus.setSize(width - radius * 2, panelHeight - 4);
			// The label starts right of the circle, one diameter plus 5 pixels in, e.g. radius 5
			// puts it at x = 15.
			add(lblStatus, new DFXYConstraints(radius * 2 + 5, 0, width - radius * 2, panelHeight));
		}
	}

	private Color getColor(StatusIndicatorData.StatusType status)
	{
		StatusIndicatorData.StatusDefinition data = statusData.get(status);
		return status.getColor(data);
	}
 
	private String getStatusText(StatusIndicatorData.StatusType status)
	{ 
		StatusIndicatorData.StatusDefinition data = statusData.get(status);
		return status.getText(data);
	}
 
	@Override
	public void statusChanged(StatusIndicatorData.StatusType status)
	{
		setStatus(status);
	}

	public void setStatus(StatusIndicatorData.StatusType status)
	{  
		// The requested status is not simply assigned; the current status decides which status
		// results from the request.
		currentStatus = currentStatus.nextStatus(status);  
		setStatusText(getStatusText(currentStatus));  
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(getColor(currentStatus));
		final int dia = radius * 2;
		g.fillOval(indicatorPlacementX, indicatorPlacementY, dia, dia);
	}

	private void setStatusText(String str)
	{ 
		// This guard is needed because lblStatus is only created when the text is on.
		if (!statusTextOn) return;
		lblStatus.setText(str);
	}

	/**
	 * Fixed to the configured size, whatever size a layout manager sets.
	 */
	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public int getHeight()
	{
		return panelHeight;
	}
}
