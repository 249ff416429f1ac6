package com.milaren.clientgui.items.chart;

import chart.builder.ChartBuilder;
import chart.builder.io.ChartLoader;

import com.milaren.clientgui.GUIController;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the chart for a component from the output of the linked exporter
 **/
public class ChartController {
	private static final Logger logger = LoggerFactory.getLogger(ChartController.class);

	private final ChartBuilder chartBuilder;
	private ChartWithAxes chart;
	private final String exportid;
	private final URL chartFile;

	public ChartController(ChartBuilder chartBuilder, String exportid, URL chartFile) {
		this.chartBuilder = chartBuilder;
		this.exportid = exportid;
		this.chartFile = chartFile;
	}
	
	/**
	 * Returns null when the exporter gives no output, which the holder passes on to the panel as
	 * "no chart". A fresh chart model is loaded from the file on every call, so each build starts
	 * from the template.
	 */
	public ChartWithAxes getChart(String compId) {
		String exporterOutput = getExporterOutput(compId);
		if (exporterOutput != null && !exporterOutput.equals("")) {
			// If parsing fails the tag is null and is still handed to the builder.
			Tag tag = parseExporterOutput(exporterOutput);
			
			ChartLoader chartLoader = new ChartLoader();
			chartBuilder.setChart(chartLoader.loadChart(chartFile));
			chartBuilder.build(tag);
			
			// The cast assumes the chart file holds a chart with axes.
			chart = (ChartWithAxes)chartBuilder.getChart();
		} else {
			chart = null; // means no chart
		}
		return chart;
	}

	/**
	 * Run the exporter that is linked to the chart and gives the
	 * output, which can be used to create the chart
	 */
	public String getExporterOutput(String compId) {
		// Returns an empty string rather than null, so getChart treats a missing exporter id the
		// same as empty output.
		if (exportid == null) {
			logger.error("Missing data 'exporter_id' - not able to run exporter");
			return "";
		}

		// The exporter is run for this one component only.
		List<String> compList = new ArrayList<>();
		compList.add(compId);
		return GUIController.getInstance().getManager().getExporterController().runExporter(exportid, compList);
	}
	
	/**
	 * Parse the given text into the structure, that is needed for creation
	 * of the chart
	 */
	public Tag parseExporterOutput(String exporterText) {
		// Stays null if the parser throws; the error is logged, not rethrown.
		Tag rootTag = null;
		StringReader sr = new StringReader(exporterText);
		try {
			DFParser dfParser = new DFParser(sr, "ChartExportReader");
			rootTag = dfParser.parse();
		} catch (Exception e) {
			logger.error("Not able to parse the exporter output ", e);
		}
		
		return rootTag;
	}
	
}
