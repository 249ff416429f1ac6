/*
 * Builds a configuration on the empty sample model with a table top and two legs, one of them
 * turned white, then runs the "partdocument" exporter into a temporary directory. It parses the
 * written XML back with DFParser and walks from the report down to its output, its block's
 * summed-price parameter and its parts table. The columns and the rows are each flattened into
 * strings so that a single assertion checks both their content and their order.
 */
package com.milaren.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milaren.core.Manager;
import com.milaren.core.api.ConfigAPI;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The document job: the sample model's "partdocument" exporter writes the exchange document of
 * the configuration (its outputs, the summed price and the parts table) to a file.
 */
class DocumentExportTest {

	/**
	 * JUnit gives each test a fresh temporary directory, and the exporter writes into it.
	 */
	@TempDir
	Path dir;

	@Test
	void writesReportOfConfiguration() throws Exception {
		Manager manager = SampleExport.emptyModel();
		ConfigAPI api = manager.getConfigAPI();
		api.insertComponent("tabletop");
		api.insertComponent("leg");
		// Only the second leg's id is kept, because only that leg is recoloured; the first leg
		// keeps its default colour, which appears as L-black in the rows.
		String white = api.insertComponent("leg");
		api.setValue(white, "colour", "white");

		// no extension given: the exporter's own ("xml") is added
		File file = dir.resolve("report").toFile();
		manager.getExporterController().runExporter("partdocument", file.toURI().toURL());

		Tag report;
		// The path gets ".xml" appended so that it matches the file name the exporter actually
		// wrote.
		try (Reader in = new FileReader(new File(file.getPath() + ".xml"))) {
			report = new DFParser(in).parse().getSubtag("reportExport").getSubtag("report");
		}
		assertEquals("partreport", report.getParameter("refid"));
		Tag output = report.getSubtag("outputs").getSubtag("output");
		assertEquals("partlist", output.getParameter("name"));
		assertEquals("pdf", output.getParameter("type"));

		Tag block = report.getSubtag("blocks").getSubtag("block");
		assertEquals("partblock", block.getParameter("refid"));
		assertEquals("datablock", block.getParameter("type"));
		Tag total = block.getSubtag("parameters").getSubtag("parameter");
		assertEquals("total", total.getParameter("id"));
		// The value is the sum of the row prices: 250 for the oak top plus 15 for each of the two
		// legs gives 280.
		assertEquals("280", total.getParameter("value"));

		Tag table = block.getSubtag("datatables").getSubtag("datatable");
		List<String> columns = new ArrayList<>();
		// The columns are read in written order, and each is recorded as "order:name", so both the
		// order attribute and the sequence are checked.
		for (Tag column : table.getSubtag("columns")) {
			columns.add(column.getParameter("order") + ":" + column.getParameter("name"));
		}
		assertEquals(List.of("0:count", "1:item", "2:material", "3:price"), columns);
		List<String> rows = new ArrayList<>();
		for (Tag row : table.getSubtag("rows")) {
			StringBuilder text = new StringBuilder(row.getParameter("order"));
			// A row's children are its data in written order (item, material, price, count), which
			// differs from the column order 0:count, 1:item and so on.
			for (Tag datum : row) {
				text.append(' ').append(datum.getParameter("id")).append('=').append(datum.getParameter("value"));
			}
			rows.add(text.toString());
		}
		// There is one row per distinct item, each with count 1, and the rows appear in
		// item-number order, L-black before L-white before T-1600.
		assertEquals(List.of("0 item=L-black material=Black price=15 count=1",
				"1 item=L-white material=White price=15 count=1",
				"2 item=T-1600 material=Oak price=250 count=1"), rows);
	}
}
