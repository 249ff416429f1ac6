package com.milaren.exporter.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.milaren.exporter.SampleExport.byName;
import static com.milaren.exporter.SampleExport.readInput;

import com.milaren.core.Exporter;
import com.milaren.core.ExporterFactory;
import com.milaren.core.Manager;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.exporter.ExporterData;
import com.milaren.exporter.SampleExport;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CAD jobs: the sample model's "cadxml" exporter (the 3D CAD input of the parts and the files
 * to make of them) and its "schematic" exporter (a block drawing of one component) write their
 * files.
 */
class CADExportTest {

	@TempDir
	Path dir;

	@Test
	void cadInputHasAPlacedItemPerPart() throws Exception {
		Manager manager = SampleExport.emptyModel();
		ConfigAPI api = manager.getConfigAPI();
		String top = api.insertComponent("tabletop");
		String leg = api.insertComponent("leg");
		assertTrue(api.moveComponent(top, new float[] { 0.5f, 0.75f, 0f }));
		// a bay has no CAD records: it is left out of the CAD input
		api.insertComponent("bayholder");

		File file = dir.resolve("cad.xml").toFile();
		manager.getExporterController().runExporter("cadxml", file.toURI().toURL());

		Tag input = readInput(file);
		// the world's output record: a pdf of the root assembly, named by its id
		Tag output = input.getSubtag("masterdata").getSubtag("outputs").getSubtag("output");
		assertEquals("0 assembly pdf", output.getParameter("sourceid") + " " + output.getParameter("sourcetype") + " "
				+ output.getParameter("format"));

		Tag root = input.getSubtag("assembly").getSubtag("item");
		assertEquals("0", root.getParameter("id"));
		assertEquals("NewAssembly", root.getParameter("class"));
		assertEquals("RootAssembly", root.getParameter("name"));
		List<String> parts = new ArrayList<>();
		for (Tag item : root) {
			parts.add(item.getParameter("class") + " " + item.getParameter("file") + " " + item.getParameter("itemgroup"));
		}
		assertEquals(List.of("LibPart tabletop top", "LibPart leg legs"), parts);

		Tag topItem = byName(root, api.getManager().getConfiguration().getStateHolder(top).getName());
		assertNotNull(topItem);
		assertEquals("oak", byName(topItem, "material").getParameter("value"));
		assertEquals("1600", byName(topItem, "length").getParameter("value"));
		Tag pos = topItem.getSubtag("pos");
		assertEquals("0", pos.getSubtag("parentCoordinateSystem").getParameter("itemid"));
		assertEquals("global", pos.getSubtag("parentCoordinateSystem").getParameter("parenttype"));
		assertEquals("1.0", pos.getSubtag("rotate").getParameter("z"));
		// placed in the world in metres, written in millimetres
		assertEquals("500.0", pos.getSubtag("translate").getParameter("x"));
		assertEquals("750.0", pos.getSubtag("translate").getParameter("y"));

		Tag legItem = byName(root, api.getManager().getConfiguration().getStateHolder(leg).getName());
		assertNull(legItem.getSubtag("attrib"), "the leg has no attributes record");
		assertNotNull(legItem.getSubtag("pos"));
	}

	@Test
	void schematicDrawsBlocksOfTheComponent() throws Exception {
		Manager manager = SampleExport.emptyModel();
		ConfigAPI api = manager.getConfigAPI();
		String top = api.insertComponent("tabletop");

		// run for the component, as the panel's exporter action does
		File file = dir.resolve("schematic.xml").toFile();
		manager.getExporterController().runExporter("schematic", List.of(top), file.toURI().toURL());

		Tag input = readInput(file);
		List<String> outputs = new ArrayList<>();
		for (Tag output : input.getSubtag("masterdata").getSubtag("outputs")) {
			outputs.add(output.getParameter("sourcetype") + " " + output.getParameter("sourceid") + " "
					+ output.getParameter("format"));
		}
		assertEquals(List.of("drawing 0 pdf", "null null dwg"), outputs);

		Tag root = input.getSubtag("assembly").getSubtag("item");
		assertEquals("schematic", root.getParameter("name"));
		Tag image = byName(root, top);
		assertEquals("LibPart", image.getParameter("class"));
		assertEquals("tabletop.dwg", image.getParameter("file"));
		assertEquals(top, image.getSubtag("anchor").getParameter("anchorref"));
		assertEquals("10", image.getSubtag("pos").getSubtag("translate").getParameter("x"));
		assertEquals("20", image.getSubtag("pos").getSubtag("translate").getParameter("y"));

		// a text control block writes the value of the component's variable
		Tag text = byName(root, "material");
		assertEquals("text", text.getParameter("class"));
		assertEquals("oak", text.getSubtag("text").getParameter("text"));
		assertEquals("60", text.getSubtag("pos").getSubtag("translate").getParameter("y"));

		// run for the whole configuration (the world first), the drawing starts from the world,
		// which has no blocks of its own
		File all = dir.resolve("all.xml").toFile();
		manager.getExporterController().runExporter("schematic", all.toURI().toURL());
		assertEquals(0, readInput(all).getSubtag("assembly").getSubtag("item").getNumberTags());
	}

	@Test
	void inchUnitWritesInchesPerMetre() throws Exception {
		Manager manager = SampleExport.emptyModel();
		ConfigAPI api = manager.getConfigAPI();
		String top = api.insertComponent("tabletop");
		assertTrue(api.moveComponent(top, new float[] { 0.254f, 0.508f, 0f }));

		// the sample's "cadxml" exporter with the inch unit
		ExporterData inch = (ExporterData) new ProtoReader().parseModel(new DFParser(new StringReader(
				"<model id=\"t\"><exporters><export id=\"cadinch\" exportertype=\"cad\">"
				+ "<constant id=\"dts_parts\" value=\"cadparts\"/><constant id=\"dts_outputs\" value=\"cadoutputs\"/>"
				+ "<constant id=\"unit\" value=\"inch\"/></export></exporters></model>")).parse()).getProto("cadinch");
		Exporter exporter = ExporterFactory.createExporter(manager, inch);
		exporter.prepareData(List.of(top));
		Tag input = new DFParser(new StringReader(exporter.getDataString())).parse().getSubtag("input");

		Tag topItem = byName(input.getSubtag("assembly").getSubtag("item"),
				manager.getConfiguration().getStateHolder(top).getName());
		Tag translate = topItem.getSubtag("pos").getSubtag("translate");
		// 0.254 m is 10 inches
		assertEquals(10.0, Double.parseDouble(translate.getParameter("x")), 0.001);
		assertEquals(20.0, Double.parseDouble(translate.getParameter("y")), 0.001);
	}
}
