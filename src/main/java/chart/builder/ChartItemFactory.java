package chart.builder;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.SeriesDefinition;

/**
 * Makes the chart model items the builders put into a chart.
 */
public interface ChartItemFactory {

	/** An empty chart with an x and a y axis, for when no chart file is given. */
	ChartWithAxes createChartWithAxes();

	SeriesDefinition createSeriesDefinition();

	/** The category series holding the x values. */
	Series createBaseSeries(double[] xValues);

	/** A line through the y values; a null value leaves a gap. */
	Series createLineSeries(String label, Double[] yValues);

	/** Markers at the y values, without a line. */
	Series createPointSeries(String label, Double[] yValues);
}
