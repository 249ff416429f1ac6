/*
 * Fills a BIRT chart with axes from the exporter's chart tag. build finds the chart tag and
 * applies the axis titles and x scale from the chartsettings properties. It then reads each line
 * and point into a Curve keyed by x, lays all curves on one sorted x array, and adds one y series
 * definition per curve. A curve is copied from a chart series with the same identifier when one
 * exists, and made by the factory otherwise, so setChart must come before build for templates to
 * apply.
 */
package chart.builder;

import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataElementImpl;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a line chart with axes from the chart exporter's output: the chart settings give the
 * axis titles and the x range, each line becomes a line series, each point a series of one
 * marker. A line or point whose template names a series of the chart file gets a copy of that
 * series (its look); the chart file's own series are replaced.
 */
public class LineChartWithAxesBuilder implements ChartBuilder {

	private static final Logger logger = LoggerFactory.getLogger(LineChartWithAxesBuilder.class);

	private final ChartItemFactory factory;
	private Chart chart;

	public LineChartWithAxesBuilder(ChartItemFactory factory) {
		this.factory = factory;
	}

	@Override
	public void setChart(Chart chart) {
		this.chart = chart;
	}

	@Override
	public Chart getChart() {
		return chart;
	}

	@Override
	public void build(Tag tag) {
		Tag root = tag;
		// Accepts either the chart tag itself or a tag with a "chart" subtag.
		if (root != null && !root.nameIs("chart")) {
			root = root.getSubtag("chart");
		}
		if (root == null) {
			logger.error("No chart data to build from");
			return;
		}
		// A null chart or one without axes is replaced, so getChart afterwards returns the new
		// chart rather than the one that was set.
		if (!(chart instanceof ChartWithAxes)) {
			if (chart != null) {
				logger.error("Chart {} has no axes; a new chart is made", chart.getType());
			}
			chart = factory.createChartWithAxes();
		}
		ChartWithAxes cwa = (ChartWithAxes) chart;
		// Only the first base axis and its primary y axis are filled; series of any other axis
		// stay as they were.
		Axis xAxis = cwa.getPrimaryBaseAxes()[0];
		Axis yAxis = cwa.getPrimaryOrthogonalAxis(xAxis);

		Tag settings = root.getSubtag("chartsettings");
		if (settings != null) {
			setTitle(xAxis, property(settings, "xLabel"));
			setTitle(yAxis, property(settings, "yLabel"));
			// A missing or non-numeric setting gives null and leaves that part of the scale as the
			// chart had it.
			Double min = number(property(settings, "minValue"));
			Double max = number(property(settings, "maxValue"));
			Double step = number(property(settings, "stepSize"));
			if (min != null) {
				xAxis.getScale().setMin(NumberDataElementImpl.create(min));
			}
			if (max != null) {
				xAxis.getScale().setMax(NumberDataElementImpl.create(max));
			}
			if (step != null) {
				xAxis.getScale().setStep(step);
			}
		}

		// Lines are read before points, so line series come first on the y axis.
		List<Curve> curves = new ArrayList<Curve>();
		addCurves(root.getSubtag("lines"), "line", false, curves);
		addCurves(root.getSubtag("points"), "point", true, curves);

		// Merges the x values of every curve into one ascending list without duplicates: a line at
		// x 1 and 3 and a point at x 2 give [1, 2, 3].
		TreeSet<Double> xs = new TreeSet<Double>();
		for (Curve curve : curves) {
			xs.addAll(curve.values.keySet());
		}
		double[] xValues = new double[xs.size()];
		int i = 0;
		for (Double x : xs) {
			xValues[i++] = x;
		}

		// Templates are gathered before the clear below removes them; if two series share an
		// identifier, the later one is kept.
		Map<String, Series> templates = new HashMap<String, Series>();
		for (SeriesDefinition sd : yAxis.getSeriesDefinitions()) {
			for (Series series : sd.getSeries()) {
				if (series.getSeriesIdentifier() != null) {
					templates.put(series.getSeriesIdentifier().toString(), series);
				}
			}
		}
		yAxis.getSeriesDefinitions().clear();
		xAxis.getSeriesDefinitions().clear();

		SeriesDefinition base = factory.createSeriesDefinition();
		base.getSeries().add(factory.createBaseSeries(xValues));
		xAxis.getSeriesDefinitions().add(base);

		for (Curve curve : curves) {
			// Each y array lines up with xValues; where a curve has no sample the entry is null,
			// so the point at x 2 above gets [null, y, null].
			Double[] yValues = new Double[xValues.length];
			for (int j = 0; j < xValues.length; j++) {
				yValues[j] = curve.values.get(xValues[j]);
			}
			Series template = curve.template == null ? null : templates.get(curve.template);
			Series series;
			if (template != null) {
				// The template is copied because several curves may name the same one, and each
				// needs its own label and data.
				series = EcoreUtil.copy(template);
				series.setSeriesIdentifier(curve.label);
				series.setDataSet(NumberDataSetImpl.create(yValues));
			} else if (curve.point) {
				series = factory.createPointSeries(curve.label, yValues);
			} else {
				series = factory.createLineSeries(curve.label, yValues);
			}
			SeriesDefinition sd = factory.createSeriesDefinition();
			sd.getSeries().add(series);
			yAxis.getSeriesDefinitions().add(sd);
		}
	}

	private void addCurves(Tag parent, String name, boolean point, List<Curve> curves) {
		if (parent == null) {
			return;
		}
		for (Tag each : parent) {
			if (!each.nameIs(name)) {
				continue;
			}
			Curve curve = new Curve(property(each, "label"), property(each, "template"), point);
			// A point takes one x and y from its properties; a line takes the x and y parameters
			// of every subtag of samples.
			if (point) {
				put(curve, property(each, "x"), property(each, "y"));
			} else {
				Tag samples = each.getSubtag("samples");
				if (samples != null) {
					for (Tag sample : samples) {
						put(curve, sample.getParameter("x"), sample.getParameter("y"));
					}
				}
			}
			// A curve with no valid sample is still added, and its series then holds only nulls.
			curves.add(curve);
		}
	}

	private static void put(Curve curve, String x, String y) {
		Double xValue = number(x);
		Double yValue = number(y);
		if (xValue == null || yValue == null) {
			logger.error("Sample of {} without a number x or y: {}, {}", curve.label, x, y);
			return;
		}
		// A repeated x replaces the earlier y for that curve.
		curve.values.put(xValue, yValue);
	}

	private static void setTitle(Axis axis, String title) {
		if (title != null) {
			axis.getTitle().getCaption().setValue(title);
			axis.getTitle().setVisible(true);
		}
	}

	/** The value of the key on the first "property" subtag that has it. */
	private static String property(Tag parent, String key) {
		for (Tag each : parent) {
			if (each.nameIs("property") && each.getParameter(key) != null) {
				return each.getParameter(key);
			}
		}
		return null;
	}

	private static Double number(String value) {
		if (value == null) {
			return null;
		}
		try {
			// Trimming lets " 2.5 " parse; any other text that is not a number counts as missing.
			return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static class Curve {
		final String label;
		final String template;
		final boolean point;
		final TreeMap<Double, Double> values = new TreeMap<Double, Double>();

		Curve(String label, String template, boolean point) {
			this.label = label;
			this.template = template;
			this.point = point;
		}
	}
}
