/*
 * Each test starts from the empty sample model with a table top already inserted. It then adds
 * legs or a rack, or changes variables, and runs one custom exporter by id through run, which
 * reads the output file back as text. XML outputs are reduced by outline to an order-independent
 * text form so that one string comparison covers the whole tree. The el output is compared as raw
 * CSV lines.
 */
package com.milaren.exporter.custom.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.Manager;
import com.milaren.core.api.Component;
import com.milaren.core.api.ConfigAPI;
import com.milaren.exporter.SampleExport;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The custom (ai) exporters of the sample model, run by the exporter controller on a table top
 * (and legs or a rack); each output file is read back. The world's "world:groupall:isValid" and
 * "world:groupall:isComplete" variables give the flags every output starts with.
 */
class AiExportTest {

	@TempDir
	Path dir;

	/**
	 * These fields are reset before every test by insertTableTop; top holds the id of the inserted
	 * table top.
	 */
	private Manager manager;
	private ConfigAPI api;
	private String top;

	@BeforeEach
	void insertTableTop() {
		manager = SampleExport.emptyModel();
		api = manager.getConfigAPI();
		top = api.insertComponent("tabletop");
	}

	/**
	 * The exporter is given the bare id as file name and adds its own extension. The extension
	 * passed here must therefore match the exporter's own, or the read fails because the file is
	 * not found.
	 */
	private String run(String id, String extension) throws Exception {
		File file = dir.resolve(id).toFile();
		manager.getExporterController().runExporter(id, file.toURI().toURL());
		return new String(Files.readAllBytes(dir.resolve(id + "." + extension)), StandardCharsets.UTF_8);
	}

	/**
	 * @return the root tag written as name{sorted attributes}"content"[children], the children
	 *         sorted too (the exporters keep some of them in hash maps)
	 */
	private static String outline(String xml) throws Exception {
		// The tag returned by parse wraps the document, and its first child is the exporter's root
		// element.
		return outline(new DFParser(new StringReader(xml)).parse().getFirstChild());
	}

	private static String outline(Tag tag) {
		// A TreeMap orders the attributes by name, so the output reads the same way however the
		// tag stores them, for example {currency=EUR, isComplete=true, ...}.
		StringBuilder text = new StringBuilder(tag.getName()).append(new TreeMap<>(tag.getParameters()));
		// Empty content is left out, so a tag like description{} shows no quotes.
		if (tag.getContent() != null && !tag.getContent().isEmpty())
			text.append('"').append(tag.getContent()).append('"');
		List<String> children = new ArrayList<>();
		for (Tag child : tag)
			children.add(outline(child));
		Collections.sort(children);
		// A tag with no children gets no brackets; otherwise its sorted child outlines follow in
		// brackets, as in item{...}[superitem{}"L-black"].
		return children.isEmpty() ? text.toString() : text.append(children).toString();
	}

	@Test
	void bomGroupsSuppliedItemsByParentAndAddsUpEqualOnes() throws Exception {
		// Black is used twice and white once, so the BOM has to merge the two black legs into one
		// item with qty=2.
		for (String colour : new String[] { "black", "white", "black" })
			assertTrue(api.setValue(api.insertComponent("leg"), "colour", colour));

		assertEquals("bomExport{currency=EUR, isComplete=true, isValid=true, pmversion=1.0}["
				+ "composite{boilerProdSite=DK, qty=1, tagNo=}["
				+ "composite{qty=1, tagNo=}[description{}, itemNo{}\"legs\", "
				+ "item{prodSite=DK, qty=1, tagNo=, type=si, valid=true}[superitem{}\"L-white\"], "
				+ "item{prodSite=DK, qty=2, tagNo=, type=si, valid=true}[superitem{}\"L-black\"]], "
				+ "composite{qty=1, tagNo=}[description{}, itemNo{}\"top\", "
				+ "item{prodSite=DK, qty=1, tagNo=, type=si, valid=true}[superitem{}\"T-1600\"]], "
				+ "description{}, itemNo{}\"table\"]]", outline(run("bom", "xml")));
	}

	@Test
	void quotationNestsTheElementsOfEachRackInItsModule() throws Exception {
		Component rack = manager.getWorld().getComponent(api.insertComponent("rack"));
		Component small = manager.getWorld().getComponent(api.insertComponent("small"));
		// The small component is placed into the rack's "slot2" role; setComponent reports whether
		// it succeeded.
		assertTrue(rack.getStateVector().getRole("slot2").setComponent(small));

		// the table top is no rack and has no parent: it is left out
		assertEquals("quotationExport{isComplete=true, isValid=true, pmversion=1.0}["
				+ "module{id=Plant}[module{id=Rack, nonConfigurable=False}["
				+ "module{id=Element, nonConfigurable=False}[property{id=height, value=1}], "
				+ "property{id=rows, value=4}, scope{id=frame, qty=1, supply=S}], "
				+ "property{id=customer, value=Sample}]]", outline(run("quotation", "xml")));
	}

	@Test
	void portalWritesABoilerPerRecord() throws Exception {
		// The top's material is changed to "white", and the boiler in the portal output carries
		// that value next to the length of 1600.
		assertTrue(api.setValue(top, "material", "white"));

		assertEquals("portalExport{isComplete=true, isValid=true, pmversion=1.0}["
				+ "boiler{}[length{}\"1600\", material{}\"white\"]]", outline(run("portal", "xml")));
	}

	@Test
	void elWritesTheWorldFlagsAndRecordPropertiesAsLines() throws Exception {
		// The world's completeness flag is switched to "false" for this run, and the finally block
		// sets it back to "true" even if the export throws.
		assertTrue(api.setValue("world", "world:groupall:isComplete", "false"));
		String csv;
		try {
			csv = run("el", "csv");
		} finally {
			api.setValue("world", "world:groupall:isComplete", "true");
		}

		// The el exporter ends each line with the platform line separator, so the expected text is
		// built with the same separator.
		String nl = System.lineSeparator();
		assertEquals("\"Model.Version\",\"1.0\"" + nl + "\"Config.isValid\",\"true\"" + nl
				+ "\"Config.isComplete\",\"false\"" + nl + "\"boilermaterial\",\"oak\"" + nl
				+ "\"boilerlength\",\"1600\"" + nl, csv);
	}

	@Test
	void guiOptionsPutsRecordsInPanelsByTheirDottedItemNumber() throws Exception {
		// Setting legs to 6 makes it appear in the nested "size" panel next to length, while
		// material stays directly in the "table" panel.
		assertTrue(api.setValue(top, "legs", "6"));

		assertEquals("guiOptionsExport{isComplete=true, isValid=true, pmversion=1.0}["
				+ "panel{id=table}[panel{id=size}[property{id=legs, value=6}, property{id=length, value=1600}], "
				+ "property{id=material, value=oak}]]", outline(run("guioptions", "xml")));
	}
}
