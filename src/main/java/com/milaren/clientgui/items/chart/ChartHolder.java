package com.milaren.clientgui.items.chart;

import chart.builder.BirtChartItemFactory;
import chart.builder.ChartBuilder;
import chart.builder.ChartItemFactory;
import chart.builder.LineChartWithAxesBuilder;
import chart.render.swing.ChartPanel;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ComponentChartData;
import com.milaren.core.system.RuntimeEnvironment;

import java.awt.Component;
import java.net.URL;

import org.eclipse.birt.chart.model.Chart;

/**
 * Holds a controller and a view for the Chart component presentation
 **/
public class ChartHolder {
	private final ChartController chartController;
	private final ChartPanel panel;
	
	/**
	 * The builder always makes a line chart with axes, whatever the chart file holds.
	 */
	public ChartHolder(ComponentChartData itemData) {
		String exportid = itemData.getExporterID();
		String chartFile = itemData.getChartModelFile();
		
		ChartItemFactory factory = new BirtChartItemFactory();
		ChartBuilder chartBuilder = new LineChartWithAxesBuilder(factory);
		
		// Get full file path to chartModelFile
		RuntimeEnvironment system = GUIController.getInstance().getManager().getSystem();
		// The chart file name is resolved through the runtime environment into a full URL before
		// the controller gets it.
		URL url = system.getURL(chartFile);
		
		chartController = new ChartController(chartBuilder, exportid, url);
		panel = new ChartPanel();
	}

	/**
	 * Update the view of the chart with the given component's Id
	 */
	public void update(String compId) {
		// A null chart here means there is no exporter output for the component.
		Chart chart = chartController.getChart(compId);
		panel.setChart(chart);
		// Repaint so the new or cleared chart shows at once.
		panel.repaint();
	}

	public Component getPanel() {
		return panel;
	}
}
