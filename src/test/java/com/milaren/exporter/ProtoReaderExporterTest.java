/*
 * Reads the shipped sample model with ProtoReader and checks that its exporter definitions come
 * back as typed data. These cover exporter types and constants, item exports with their
 * conditionals, table transforms with their tableizer and organizer, and document definitions with
 * their blocks. A second test parses an inline model built to break one reading rule per element,
 * and checks which definitions are dropped whole and which are trimmed. The items helper reduces
 * an output to a list of strings so that both tests can compare outputs with a single assertion.
 */
package com.milaren.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.ExporterFactory;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.reader.ProtoReader;
import com.milaren.customerSpecific.gis.GasSchematicExporter;
import com.milaren.exporter.document.BlockData;
import com.milaren.exporter.document.DocumentData;
import com.milaren.exporter.dte.DataTransformerData;
import com.milaren.exporter.dte.ItemTransformData;
import com.milaren.reader.DFParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The exporter reader's job: the exporter definitions of the sample model (exporters, item
 * exports, table transforms, documents) are read into their data; and what it drops.
 */
class ProtoReaderExporterTest {

	private static List<String> items(DataTransformerData.OutputData output) {
		List<String> result = new ArrayList<>();
		for (DataTransformerData.ItemData item : output.getItems()) {
			result.add(item.getPattern() != null ? item.getPattern().getPattern() : "@" + item.getPatternID());
		}
		return result;
	}

	@Test
	void readsExporterDefinitionsOfSample() throws Exception {
		// The model is read from the classpath resource sample/sample.3df, the same model that the
		// export tests run on.
		ModelData model = new ProtoReader().readModel(getClass().getClassLoader().getResource("sample/sample.3df"));

		// getProto returns a general type, and each cast fixes which data class the id must have
		// been read into; a mismatch fails with a ClassCastException.
		ExporterData table = (ExporterData) model.getProto("parttable");
		assertEquals(ExporterFactory.ExporterTypes.ItemTableExporter, table.getExporterType());
		assertEquals("csv", table.getFileExtension());
		assertEquals("parts", table.getConstantValue("tabletransform"));
		assertTrue(table.existTable("accumulator_types"));
		assertEquals(ExporterFactory.ExporterTypes.DteXMLCADExporter, ((ExporterData) model.getProto("cadxml")).getExporterType());

		// a custom exporter is named by its class
		ExporterData gis = (ExporterData) model.getProto("gisschematic");
		// A custom exporter has no built-in type, so its type is null while getCustomInstance
		// holds an instance of the named class.
		assertNull(gis.getExporterType());
		assertTrue(gis.getCustomInstance() instanceof GasSchematicExporter);

		DataTransformerData items = (DataTransformerData) model.getProto("itemexporter");
		List<DataTransformerData.ConditionalData> conditionals = items.getConditionals();
		assertEquals(2, conditionals.size());
		DataTransformerData.ConditionalData top = conditionals.get(0);
		assertEquals("top", top.getID());
		assertEquals("table", top.getTOA());
		// The first condition of the top conditional's group compares "material" with "oak".
		DataTransformerData.ConditionVarData oak = top.getConditionGroup().getConditionVars().iterator().next();
		assertEquals("material", oak.getVariable());
		assertEquals("oak", oak.getCompareValueString());
		assertEquals(List.of("@topno"), items(top.getOutput()));
		assertEquals(List.of("T-PAINTED"), items(top.getOutputElse()));
		// The second conditional has no else branch, and its else output is null rather than
		// empty.
		assertNull(conditionals.get(1).getOutputElse());

		ItemTransformData parts = (ItemTransformData) model.getProto("parts");
		assertEquals(ItemTransformData.ItemTransformType.TABLETRANSFORM, parts.getTransformType());
		assertEquals("itemexporter", parts.getDTS());
		assertEquals("parts.columns", parts.getTableizer().getID());
		// The headers are copied and sorted in natural order, so the check does not depend on the
		// order getHeaders returns.
		List<String> headers = new ArrayList<>(parts.getTableizer().getHeaders());
		headers.sort(null);
		assertEquals(List.of("count", "item", "material", "price"), headers);
		assertEquals("byitem", parts.getOrganizer().getID());

		// The document definition is stored as a proto nested inside its exporter, under the id
		// "document".
		DocumentData document = (DocumentData) ((ExporterData) model.getProto("partdocument")).getProto("document");
		assertEquals("partreport", document.getRefid());
		BlockData block = document.getBlocks().get(0);
		assertEquals("partblock", block.getRefid());
		assertEquals(DocumentData.SourceType.ALL, block.getSourceType());
		assertEquals("tabletransform", block.getDatatableDefinitions().get(0).getDataTableType());
		assertEquals("parts", block.getParametersDefinitions().get(0).getDteTableRef());
	}

	@Test
	void dropsIncompleteDefinitions() throws Exception {
		// parseModel takes an already parsed tag rather than a URL, so the model can be given
		// inline.
		ModelData model = new ProtoReader().parseModel(new DFParser(new StringReader("<model id=\"t\"><exporters>"
				+ "<itemtransform id=\"notype\"/>"
				+ "<grouper id=\"nogrouptype\"/>"
				+ "<itemexport id=\"ie\">"
				+ "<conditional id=\"twice\" toa=\"x\">"
				+ "<exp_output><item pattern=\"A\"/></exp_output><exp_output><item pattern=\"B\"/></exp_output>"
				+ "</conditional>"
				+ "<conditional id=\"incomplete\" toa=\"x\"><conditions><varcondition id=\"v\"/></conditions>"
				+ "<exp_output><item><property id=\"p\" value=\"1\"/></item>"
				+ "<item pattern=\"C\"><property id=\"novalue\"/><property id=\"p\" value=\"1\"/></item></exp_output>"
				+ "</conditional>"
				+ "</itemexport>"
				+ "<export id=\"unknowntype\" exportertype=\"nosuchtype\"/>"
				+ "</exporters></model>")).parse());

		// an itemtransform needs its transformtype and a grouper its type
		assertNull(model.getProto("notype"));
		assertNull(model.getProto("nogrouptype"));
		// an unknown exporter type is kept as UNKNOWN and no extension means none of its own
		ExporterData unknown = (ExporterData) model.getProto("unknowntype");
		// This differs from the custom exporter above: an unrecognised type name yields UNKNOWN,
		// not null.
		assertEquals(ExporterFactory.ExporterTypes.UNKNOWN, unknown.getExporterType());
		assertNull(unknown.getFileExtension());

		List<DataTransformerData.ConditionalData> conditionals = ((DataTransformerData) model.getProto("ie")).getConditionals();
		// only one exp_output is legal: the last one read wins
		assertEquals(List.of("B"), items(conditionals.get(0).getOutput()));
		// a variable condition without a value, an item without a pattern and a property without a
		// value are left out
		DataTransformerData.ConditionalData incomplete = conditionals.get(1);
		// The only varcondition, "v", has no value, so the group ends up with no condition at all.
		assertFalse(incomplete.getConditionGroup().getConditionVars().iterator().hasNext());
		// The first item has a property but no pattern and is dropped, which leaves only the item
		// with pattern C.
		assertEquals(List.of("C"), items(incomplete.getOutput()));
		List<String> properties = new ArrayList<>();
		// These are the properties of the one remaining item; "novalue" has no value and is
		// dropped, leaving p=1.
		for (DataTransformerData.PropertyData property : incomplete.getOutput().getItems().iterator().next().getProperties()) {
			properties.add(property.getID() + "=" + property.getValue());
		}
		assertEquals(List.of("p=1"), properties);
	}
}
