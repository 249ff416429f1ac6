package com.milaren.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.Manager;
import com.milaren.core.api.ConfigAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DTE job: the configuration becomes an item table (the sample model's "parts" table
 * transform over the "itemexporter" item export) and the "parttable" exporter writes it to a CSV file.
 */
class ItemTableExportTest {

	@TempDir
	Path dir;

	@Test
	void writesItemTableOfConfiguration() throws Exception {
		Manager manager = SampleExport.emptyModel();
		ConfigAPI api = manager.getConfigAPI();
		api.insertComponent("tabletop");
		api.insertComponent("leg");
		api.insertComponent("leg");
		String white = api.insertComponent("leg");
		assertTrue(api.setValue(white, "colour", "white"));

		// no extension given: the exporter's own ("csv") is added
		File file = dir.resolve("parts").toFile();
		manager.getExporterController().runExporter("parttable", file.toURI().toURL());
		String csv = new String(Files.readAllBytes(dir.resolve("parts.csv")), StandardCharsets.UTF_8);

		assertEquals("item;material;price;count\n"
				+ "L-black;Black;30;2\n"
				+ "L-white;White;15;1\n"
				+ "T-1600;Oak;250;1\n"
				+ ";;295;4\n", csv);
	}
}
