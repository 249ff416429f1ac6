/*
 * Implements the chart item factory with BIRT's static create methods. It makes a chart with axes,
 * empty series definitions, a base series holding the x values, and line or scatter series holding
 * labelled y values. LineChartWithAxesBuilder calls it for each item it adds, and each y array it
 * passes lines up index for index with the x array.
 */
package chart.builder;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.AxisType;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.eclipse.birt.chart.model.type.impl.LineSeriesImpl;
import org.eclipse.birt.chart.model.type.impl.ScatterSeriesImpl;

/**
 * Makes the items with the BIRT chart engine's model factories.
 */
public class BirtChartItemFactory implements ChartItemFactory {

	@Override
	public ChartWithAxes createChartWithAxes() {
		ChartWithAxes chart = ChartWithAxesImpl.create();
		// The base axis is made linear so the builder's sorted double x values sit at their
		// numeric positions rather than as equally spaced text categories.
		chart.getPrimaryBaseAxes()[0].setType(AxisType.LINEAR_LITERAL);
		return chart;
	}

	@Override
	public SeriesDefinition createSeriesDefinition() {
		return SeriesDefinitionImpl.create();
	}

	@Override
	public Series createBaseSeries(double[] xValues) {
		Series series = SeriesImpl.create();
		series.setDataSet(NumberDataSetImpl.create(xValues));
		return series;
	}

	@Override
	public Series createLineSeries(String label, Double[] yValues) {
		LineSeries series = (LineSeries) LineSeriesImpl.create();
		series.setSeriesIdentifier(label);
		series.setDataSet(NumberDataSetImpl.create(yValues));
		return series;
	}

	@Override
	public Series createPointSeries(String label, Double[] yValues) {
		LineSeries series = (LineSeries) ScatterSeriesImpl.create();
		series.setSeriesIdentifier(label);
		series.setDataSet(NumberDataSetImpl.create(yValues));
		return series;
	}
}
