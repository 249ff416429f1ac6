package com.milaren.exporter.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import chart.builder.BirtChartItemFactory;
import chart.builder.ChartBuilder;
import chart.builder.LineChartWithAxesBuilder;
import chart.builder.parser.TagParser;
import chart.render.swing.ChartPanel;

import com.milaren.core.Manager;
import com.milaren.exporter.SampleExport;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.data.NumberDataSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The chart job: the sample model's "pricechart" exporter samples the price function of the
 * script sample/chart.js with the top's rate and writes the chart data; the chart built from that
 * file is painted by the chart panel.
 */
class ChartExportTest {

	@TempDir
	Path dir;

	@Test
	void rendersChartOfExportedPriceLine() throws Exception {
		Manager manager = SampleExport.emptyModel();
		manager.getConfigAPI().insertComponent("tabletop");

		File file = dir.resolve("chart.xml").toFile();
		manager.getExporterController().runExporter("pricechart", file.toURI().toURL());

		Tag root;
		try (Reader in = new FileReader(file)) {
			root = new DFParser(in).parse();
		}
		Tag chartTag = root.getSubtag("chart");
		Tag line = chartTag.getSubtag("lines").getSubtag("line");
		List<String> samples = new ArrayList<>();
		for (Tag sample : line.getSubtag("samples")) {
			samples.add(sample.getParameter("x") + "->" + sample.getParameter("y"));
		}
		// the oak top's rate (250) times x, from 0 to 2 in steps of 1
		assertEquals(List.of("0.0->0.0", "1.0->250.0", "2.0->500.0"), samples);
		Tag point = chartTag.getSubtag("points").getSubtag("point");
		assertEquals("Chosen", point.getFirstChild().getParameter("label"));

		ChartBuilder builder = new LineChartWithAxesBuilder(new BirtChartItemFactory());
		builder.setChart(null);
		builder.build(root);
		ChartWithAxes chart = (ChartWithAxes) builder.getChart();
		Axis x = chart.getPrimaryBaseAxes()[0];
		assertEquals("Length (m)", x.getTitle().getCaption().getValue());
		assertEquals("Price", chart.getPrimaryOrthogonalAxis(x).getTitle().getCaption().getValue());
		// the point's x joins the samples' x values; the line has no value there
		assertEquals(4, ((double[]) ((NumberDataSet) x.getSeriesDefinitions().get(0).getSeries().get(0).getDataSet()).getValues()).length);
		assertArrayEquals(new Double[] { 0.0, 250.0, null, 500.0 },
				(Double[]) chart.getPrimaryOrthogonalAxis(x).getSeriesDefinitions().get(0).getSeries().get(0).getDataSet().getValues());

		ChartPanel panel = new ChartPanel();
		panel.setChart(chart);
		panel.setSize(400, 300);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		panel.paint(g);
		g.dispose();
		Set<Integer> colours = new HashSet<>();
		for (int i = 0; i < 400; i += 2) {
			for (int j = 0; j < 300; j += 2) {
				colours.add(image.getRGB(i, j));
			}
		}
		assertTrue(colours.size() > 10, "the chart is drawn: " + colours.size() + " colours");
	}

	@Test
	void unreadableChartFileParsesToNull() {
		// the file cannot be read, so the parser gets no text
		assertNull(new TagParser().parse(dir.resolve("missing.xml").toFile()));
	}
}
