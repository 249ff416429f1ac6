package chart.builder;

import com.milaren.reader.Tag;

import org.eclipse.birt.chart.model.Chart;

/**
 * Fills a chart model (a template loaded from a chart file) with the data of a chart exporter's
 * output.
 */
public interface ChartBuilder {

	void setChart(Chart chart);

	/**
	 * Puts the data of the tag (the root "chart" tag of the exporter output) into the chart.
	 */
	void build(Tag tag);

	Chart getChart();
}
