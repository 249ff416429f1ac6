package chart.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.data.NumberDataSet;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.junit.jupiter.api.Test;

/**
 * The chart job's rendering: the chart exporter's output (settings, a point and a line of samples)
 * is built into a BIRT line chart and rendered to a PNG image.
 */
class LineChartWithAxesBuilderTest {

	private static final String OUTPUT = "<chart>"
			+ "<chartsettings><property xLabel=\"Load\" yLabel=\"Loss\"/>"
			+ "<property minValue=\"0\" maxValue=\"2\" stepSize=\"1\"/></chartsettings>"
			+ "<points><point><property label=\"Rated\"/><property template=\"none\"/><property x=\"1.5\" y=\"3.0\"/></point></points>"
			+ "<lines><line><property label=\"Loss\"/><property template=\"none\"/><samples>"
			+ "<sample order=\"0\" x=\"0.0\" y=\"0.0\"/><sample order=\"1\" x=\"1.0\" y=\"1.0\"/>"
			+ "<sample order=\"2\" x=\"2.0\" y=\"4.0\"/></samples></line></lines></chart>";

	@Test
	void rendersExporterOutputAsChartImage() throws Exception {
		Tag tag = new DFParser(new StringReader(OUTPUT), "test").parse();
		ChartBuilder builder = new LineChartWithAxesBuilder(new BirtChartItemFactory());
		builder.setChart(null);
		builder.build(tag);

		ChartWithAxes chart = (ChartWithAxes) builder.getChart();
		Axis x = chart.getPrimaryBaseAxes()[0];
		Axis y = chart.getPrimaryOrthogonalAxis(x);
		assertEquals("Load", x.getTitle().getCaption().getValue());
		assertEquals(2, y.getSeriesDefinitions().size());
		NumberDataSet xs = (NumberDataSet) x.getSeriesDefinitions().get(0).getSeries().get(0).getDataSet();
		assertEquals(4, ((double[]) xs.getValues()).length);
		Double[] line = (Double[]) y.getSeriesDefinitions().get(0).getSeries().get(0).getDataSet().getValues();
		assertEquals(4.0, line[3]);
		assertEquals(null, line[2]);

		File png = File.createTempFile("chart", ".png");
		PlatformConfig config = new PlatformConfig();
		config.setProperty("STANDALONE", "true");
		IDeviceRenderer renderer = ChartEngine.instance(config).getRenderer("dv.PNG");
		renderer.setProperty(IDeviceRenderer.FILE_IDENTIFIER, png.getAbsolutePath());
		Generator gr = Generator.instance();
		GeneratedChartState state = gr.build(renderer.getDisplayServer(), chart, BoundsImpl.create(0, 0, 400, 300), null, null, null);
		gr.render(renderer, state);

		assertTrue(Files.size(png.toPath()) > 0);
		assertTrue(ImageIO.read(png).getWidth() > 0);
	}
}
