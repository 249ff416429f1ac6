package com.milaren.customerSpecific.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.milaren.exporter.SampleExport.byName;
import static com.milaren.exporter.SampleExport.readInput;

import com.milaren.core.Exporter;
import com.milaren.core.ExporterFactory;
import com.milaren.core.Manager;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.exporter.ExporterData;
import com.milaren.exporter.ProtoReaderExporter;
import com.milaren.exporter.SampleExport;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GIS job: the sample model's "gisschematic" exporter draws a bay as blocks, each block picked
 * from its value table by the bay's variables, and writes the drawing input.
 */
class GasSchematicExportTest {

	@TempDir
	Path dir;

	private Tag export(Manager manager, String bay) throws Exception {
		// run for the whole configuration, as the file menu's exporter action does
		File file = dir.resolve(bay + ".xml").toFile();
		manager.getExporterController().runExporter("gisschematic", file.toURI().toURL());
		return readInput(file);
	}

	@Test
	void drawsBlocksOfTheBay() throws Exception {
		Manager manager = SampleExport.emptyModel();
		String bay = manager.getConfigAPI().insertComponent("bayholder");

		Tag input = export(manager, bay);
		Tag drawing = input.getSubtag("drawings").getSubtag("drawing");
		assertEquals("Switchgear", drawing.getParameter("name"));
		assertEquals("1", byName(drawing.getSubtag("params"), "DF_PAGES").getParameter("value"));
		assertEquals("pdf", input.getSubtag("masterdata").getSubtag("outputs").getFirstChild().getParameter("format"));

		Tag assembly = input.getSubtag("assembly").getSubtag("item");
		assertEquals("Switchgear", assembly.getParameter("name"));
		assertEquals(2, assembly.getNumberTags());
		// the exact row "sf6,feeder" of the breaker's table
		Tag breaker = byName(assembly, "breaker");
		assertEquals("LibPart", breaker.getParameter("class"));
		assertEquals("breaker_sf6.dwg", breaker.getParameter("file"));
		Tag translate = breaker.getSubtag("pos").getSubtag("translate");
		assertEquals("100", translate.getParameter("x"));
		assertEquals("50", translate.getParameter("y"));
		// an empty variable list takes the "?" row; a text control block writes the variable's value
		Tag label = byName(assembly, "label");
		assertEquals("text", label.getParameter("class"));
		assertEquals("sf6", label.getSubtag("text").getParameter("text"));
		assertEquals("170", label.getSubtag("pos").getSubtag("translate").getParameter("y"));
	}

	@Test
	void valueTableRowsMatchByWildcard() throws Exception {
		Manager manager = SampleExport.emptyModel();
		ConfigAPI api = manager.getConfigAPI();
		String bay = api.insertComponent("bayholder");
		assertTrue(api.setValue(bay, "gastype", "air"));
		assertTrue(api.setValue(bay, "bay", "coupler"));

		// "air,coupler" is no row of the table: the row "air,?" matches it
		Tag assembly = export(manager, bay).getSubtag("assembly").getSubtag("item");
		assertEquals("breaker_air.dwg", byName(assembly, "breaker").getParameter("file"));
		assertEquals("air", byName(assembly, "label").getSubtag("text").getParameter("text"));
	}

	@Test
	void exportsWithoutGlobalOffset() throws Exception {
		Manager manager = SampleExport.emptyModel();
		String bay = manager.getConfigAPI().insertComponent("bayholder");
		// the sample's exporter data without its "globalOffset" constant
		ExporterData sample = (ExporterData) new ProtoReader()
				.readModel(getClass().getClassLoader().getResource("sample/sample.3df")).getProto("gisschematic");
		ExporterData data = new ExporterData(new ProtoReaderExporter()) {
		};
		data.setCustomClassName(sample.getCustomClassName());
		sample.getProtos().stream().filter(p -> !p.getID().equals("globalOffset")).forEach(data::addProto);

		Exporter exporter = ExporterFactory.createExporter(manager, data);
		exporter.prepareData(List.of(bay));
		Tag input = new DFParser(new StringReader(exporter.getDataString())).parse().getSubtag("input");
		// the offset falls back to 0,0 and the blocks are still drawn
		Tag breaker = byName(input.getSubtag("assembly").getSubtag("item"), "breaker");
		assertEquals("0", breaker.getSubtag("pos").getSubtag("translate").getParameter("x"));
	}

	@Test
	void bayWiseSumColumnTakesItsFactorOnce() throws Exception {
		BayWiseExporter exporter = new BayWiseExporter();
		Field factors = BayWiseExporter.class.getDeclaredField("columnFactor");
		factors.setAccessible(true);
		factors.set(exporter, List.of("1", "1", "2"));
		Method sum = BayWiseExporter.class.getDeclaredMethod("modifyColumnValues", String.class, String[][].class, int.class, Set.class);
		sum.setAccessible(true);

		// column 3 is "sum:[1+2]" with the factor 2: (3 + 4) * 2
		String[][] cells = { { null, "3", "4", null } };
		sum.invoke(exporter, "[1+2]", cells, 3, Set.of("bay"));
		assertEquals("14.0", cells[0][3]);
	}
}
