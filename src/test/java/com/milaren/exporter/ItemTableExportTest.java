package com.milaren.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.Manager;
import com.milaren.core.api.ConfigAPI;

import org.junit.jupiter.api.Test;

/**
 * The DTE job: the configuration becomes an item table (the sample model's "parts" table
 * transform over the "itemexporter" item export) and the "parttable" exporter writes it as CSV.
 */
class ItemTableExportTest {

	@Test
	void writesItemTableOfConfiguration() {
		Manager manager = SampleExport.emptyModel();
		ConfigAPI api = manager.getConfigAPI();
		api.insertComponent("tabletop");
		api.insertComponent("leg");
		api.insertComponent("leg");
		String white = api.insertComponent("leg");
		assertTrue(api.setValue(white, "colour", "white"));

		String csv = manager.getExporterController().runExporter("parttable");

		assertEquals("item;material;price;count\n"
				+ "L-black;Black;30;2\n"
				+ "L-white;White;15;1\n"
				+ "T-1600;Oak;250;1\n"
				+ ";;295;4\n", csv);
	}
}
