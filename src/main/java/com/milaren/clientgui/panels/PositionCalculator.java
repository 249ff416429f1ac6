package com.milaren.clientgui.panels;

import com.milaren.clientgui.items.DFPanelGUIItem;
import com.milaren.clientgui.items.GUIItem;
import com.milaren.clientgui.reader.StyleFlowPanelData;

import java.awt.Dimension;
import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is to:<br>
 * 1. Convert the flow of items in the current panel
 *  to x,y positions, starting new columns where needed.<br>
 *
 */
public class PositionCalculator
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.panels.PositionCalculator");
	/**
	 * The panel height
	 */
	private final int height;

	/**
	 * Margin from the top of the panel.
	 */
	private final int topMargin;
	/**
	 * Margin to the left of the panel
	 */
	private final int leftMargin;
	/**
	 * Margin to the bottom of the panel.
	 */
	private final int bottomMargin;
	/**
	 * The space between columns.
	 */
	private final int columnSpacing;
	/**
	 * The item space in pixels.
	 */
	private final int itemSpace;
	/**
	 * True if the panel has a single column.
	 */
	private final boolean isSingleColumn;

	/**
	 * This keep track of the largest item width in the current column.
	 */
	private int largesteItemWidth = 0;

	private int currentColumnXPlacement;

	private int lastYValue;

	
	
	public PositionCalculator(StyleFlowPanelData data, int height)
	{
		this.height = height;
		topMargin = data.getTopMargin();
		leftMargin = data.getLeftMargin();
		bottomMargin = data.getBottomMargin(); 
		columnSpacing = data.getColumnSpace();
		itemSpace = data.getRowSpace();
		isSingleColumn = data.isSingleColumn();

		currentColumnXPlacement = leftMargin;
		// Starting one spacing above the top margin lets the first item land exactly on topMargin,
		// since getNextYValue adds itemSpace; e.g. top 10, space 5 gives start 5 and first y 10.
		lastYValue = topMargin - itemSpace;
	}

	/**
	 * This method will calculate the position for default class components.
	 * 
	 * @param guiItems
	 * @return the positions of the items, or null on failure
	 */
	protected Map<GUIItem, Point> calculateFlowPositions(List<GUIItem> guiItems)
	{
		final HashMap<GUIItem, Point> positions = new HashMap<GUIItem, Point>();
		try
		{
			// Resets y per call, but the column x and largest width carry over from earlier calls.
			lastYValue = topMargin - itemSpace;

			for (GUIItem guiItem : guiItems)
			{
				// Every item must be a DFPanelGUIItem; any other type throws, and the whole call
				// returns null.
				DFPanelGUIItem panel = (DFPanelGUIItem) guiItem;
				final Point position = calculateXYPosition(panel);
				positions.put(guiItem, position);
			}
			return positions;
		}
		catch (Exception e)
		{
			logger.error("Exception in translating position attribute to x,y position",e); 
			return null;
		}
	}

	private Point calculateXYPosition(DFPanelGUIItem item)
	{
		int itemWidth = item.getWidth();
		int itemHeight = item.getHeight();
		
		// If either dimension is zero, both come from the preferred size.
		if (itemWidth == 0 || itemHeight == 0)
		{
			Dimension preferredSize = item.getPreferredSize();	
			itemWidth = preferredSize.width;
			itemHeight = preferredSize.height;
		}
		
		// Y must be computed before X: a column break inside getNextYValue moves the column x and
		// resets the width, which getNextXValue then uses.
		final int yValue = getNextYValue(itemHeight);
		final int xValue = getNextXValue(itemWidth); 
		return new Point(xValue, yValue);
	}

	private int getNextXValue(int itemWidth)
	{ 
		setLargesteItemWidth(itemWidth);
		return currentColumnXPlacement;
	}

	/** 
	 * Call this method to request the new X start point for the new column.
	 */
	private void setNewColumnXPlacement()
	{
		// The next column starts after the widest item of the current one; e.g. x 10, spacing 20,
		// widest 100 gives 130.
		currentColumnXPlacement = currentColumnXPlacement + columnSpacing + largesteItemWidth;
	}

	/**
	 * Checks if the item to be inserted fits vertically in the panel. If not
	 * then a new column is started.
	 * @param itemHeight
	 */
	private void validateColumnValues(int itemHeight)
	{  
		// Breaks when the item's bottom plus bottom margin passes the height. An item taller than
		// the panel still starts a new column, and single-column panels simply overflow.
		if (height < (lastYValue + itemSpace + itemHeight + bottomMargin) && !isSingleColumn)
		{
			setNewColumnXPlacement();
			lastYValue = topMargin - itemSpace; 
			largesteItemWidth = 0;
		}
	}

	private int getNextYValue(int itemHeight)
	{
		validateColumnValues(itemHeight);

		int newY = lastYValue + itemSpace;
		// lastYValue keeps the item's bottom edge, so the next item is placed itemSpace below it.
		lastYValue = newY + itemHeight;

		return newY;
	}

	/**
	 * Keep track of the largest width in the current column.
	 * 
	 * @param itemWidth
	 */
	private void setLargesteItemWidth(int itemWidth)
	{
		if (itemWidth > largesteItemWidth)
		{
			largesteItemWidth = itemWidth;
		}
	}
}
