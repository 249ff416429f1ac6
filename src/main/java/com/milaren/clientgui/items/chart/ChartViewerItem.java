/*
 * Shows a chart as a GUI item: the constructor builds a ChartHolder from the item data and places
 * its chart panel at the origin, sized to the layout's width and height. Each update passes the
 * generic component's ID to the holder, which runs the linked exporter, rebuilds the chart from
 * that output and repaints; when the exporter gives no output, the panel is given a null chart.
 */
package com.milaren.clientgui.items.chart;

import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.reader.ComponentChartData;
import com.milaren.util.gui.DFXYConstraints;
import com.milaren.util.gui.DFXYLayout;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class of presenting the Chart component within the GUI
 **/
public class ChartViewerItem extends DFPanelVarItem {
	private static final Logger logger = LoggerFactory.getLogger(ChartViewerItem.class);

	private final ChartHolder holder;

	public ChartViewerItem(ComponentChartData itemData) {
		super(itemData);
		holder = new ChartHolder(itemData);

		setLayout(new DFXYLayout());
		Dimension preferredSize = new Dimension(itemData.getLayout().getWidth(), itemData.getLayout().getHeight());
		setSize(preferredSize);
		
		// The panel's bounds match the size set above, so the chart fills the whole item.
		add(holder.getPanel(), new DFXYConstraints(0, 0, itemData.getLayout().getWidth(), itemData.getLayout().getHeight()));
	}

	@Override
	public void update() {
		// The exporter is run again and the chart rebuilt on every update.
		holder.update(getGenericComponent().getID());
	}

	@Override
	public void doSetEnabledOnItem(boolean flag) {
	}

	@Override
	protected void showIllegal(boolean illegal) {
	}

}
