/*
 * Feeds XML model text through ProtoReader and checks the protos it builds and how many errors it
 * counts. The read helper wraps a body in a model element and hands the parsed tags to parseModel,
 * so each test states only the sections it needs. One test reads the shipped sample model and
 * adjusts for reader classes that may not be on the classpath. The reader is a field, so its error
 * count covers only the one test's reads.
 */
package com.milaren.core.proto.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.constants.ControlType;
import com.milaren.core.proto.ComponentClassType;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.proto.CursorData;
import com.milaren.core.proto.GridTable;
import com.milaren.core.proto.LogicData;
import com.milaren.core.proto.ModelData;
import com.milaren.core.proto.ModelDescriptionData;
import com.milaren.core.proto.Proto;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.StateSetData;
import com.milaren.core.proto.SystemData;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.proto.VisualData;
import com.milaren.core.proto.VisualDataType;
import com.milaren.core.state.Direction;
import com.milaren.core.state.StateConstants;
import com.milaren.reader.DFParser;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class ProtoReaderTest {

	/**
	 * A new reader is made for each test instance, so getErrorCount starts from zero in every
	 * test.
	 */
	private final ProtoReader reader = new ProtoReader();

	private ModelData read(String body) throws IOException {
		// Wrapping the body in a model element gives parseModel the root it expects; a different
		// root makes it throw, as the last test shows.
		return reader.parseModel(new DFParser(new StringReader("<model id=\"t\">" + body + "</model>")).parse());
	}

	@Test
	void sampleModelIsReadWhole() throws IOException {
		// The sample model is taken from the classpath; if it is missing the test fails here with
		// this message rather than inside the reader.
		URL url = getClass().getClassLoader().getResource("sample/sample.3df");
		assertNotNull(url, "sample/sample.3df is shipped with the main code");
		ModelData model = reader.readModel(url);

		ComponentType top = model.getComponentType("tabletop");
		assertNotNull(top);
		assertEquals(VisualDataType.DIRECT, top.getVisualData("visual").getVisualType());
		assertEquals("material", top.getStateData().getStates().get(0).getID());
		assertTrue(top.getStateData().getConstraintSets().stream()
				.anyMatch(c -> c.getRuleType() == ConstraintSetData.RULE_CALCULATION && c.getScript() != null));
		// The itemno constant comes from the component type's extra data, not from the model's
		// top-level constants.
		assertEquals("T-100", top.getExtraData().getConstantValue("itemno"));
		assertEquals(ComponentClassType.PARTOF, model.getComponentType("leg").getClassType());
		assertEquals(List.of("oak", "white", "black"), model.getListAsStrings("materials"));
		assertEquals("SAMPLE-TABLE", ((ModelDescriptionData) model.getProto("modeldescription")).getPmId());

		// the GUI and the exporters are read by their parts' readers, once these are in the program
		boolean gui = exists("com.milaren.clientgui.reader.ProtoReaderGUI");
		boolean exporter = exists("com.milaren.exporter.ProtoReaderExporter");
		// Each reader class missing from the classpath adds one error, because its section cannot
		// be read; with both readers present the count must be zero.
		assertEquals((gui ? 0 : 1) + (exporter ? 0 : 1), reader.getErrorCount());
		// Without both readers the GUI and export datasets are not built, so the rest of the test
		// is skipped rather than failed.
		Assumptions.assumeTrue(gui && exporter, "GUI and exporter readers not built yet");
		assertEquals(ProtoDataset.DataSetType.GUI, ((ProtoDataset) model.getProto("maingui")).getDatasetType());
		assertEquals(ProtoDataset.DataSetType.EXPORT, ((ProtoDataset) model.getProto("partlist")).getDatasetType());
	}

	private static boolean exists(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException | LinkageError e) {
			return false;
		}
	}

	@Test
	void dataSections() throws IOException {
		// Covers one example each of a constant, a data block, a list, a table, a multitable and a
		// dataset that takes another dataset as its template.
		ModelData model = read("<constant id=\"c1\" value=\"v\"/><data id=\"c2\">text</data>"
				+ "<list id=\"l\">a; b;;c</list>"
				+ "<table id=\"t\" intype=\"string\" outtype=\"integer\"><colheader><cell>x</cell></colheader>"
				+ "<column><cell>k1</cell><cell>k2</cell></column><column><cell>1</cell><cell>2</cell></column></table>"
				+ "<multitable id=\"m\"><column id=\"w\" type=\"integer\"><cell>10</cell><cell>20</cell></column>"
				+ "<column id=\"n\"><cell>a</cell></column></multitable>"
				+ "<dataset id=\"base\"><constant id=\"x\" value=\"1\"/><constant id=\"y\" value=\"2\"/></dataset>"
				+ "<dataset id=\"derived\" template=\"base\"><constant id=\"y\" value=\"3\"/></dataset>");

		assertEquals(0, reader.getErrorCount());
		assertEquals("v", model.getConstantValue("c1"));
		assertEquals("text", model.getConstantValue("c2"));
		// A list is not a constant, so asking for its constant value gives null.
		assertNull(model.getConstantValue("l"));
		// The list text is split on semicolons, surrounding blanks are dropped and the empty entry
		// between ";;" is left out, so "a; b;;c" becomes [a, b, c].
		assertEquals(List.of("a", "b", "c"), model.getListAsStrings("l"));
		// The first column holds the keys and the second the values, so k2 maps to "2".
		assertEquals("2", model.lookupInTable("t", "k2"));
		// The header cell "x" is not a key, so looking it up gives null.
		assertNull(model.lookupInTable("t", "x"));
		assertEquals(Table.ContentType.CT_INTEGER, ((Table) model.getProto("t")).getOutputType());
		assertEquals(Proto.TYPE_MULTITABLE, model.getProtoType("m"));
		GridTable m = model.getGridTable(null, "m");
		// Column w has two cells and n one, so the row count follows the longer column.
		assertEquals(2, m.getRowCount());
		assertEquals("20", m.lookup("w", 1));
		// Row 1 lies past the end of the one-cell column n, which gives null rather than an error.
		assertNull(m.lookup("n", 1));
		assertEquals(Table.ContentType.CT_INTEGER, m.getColumnType("w"));
		ProtoDataset derived = (ProtoDataset) model.getProto("derived");
		// The derived dataset takes x = 1 from its base template, while its own y = 3 replaces the
		// base's y = 2.
		assertEquals("1", derived.getConstantValue("x"));
		assertEquals("3", derived.getConstantValue("y"));
	}

	@Test
	void componentTypeWithStatesAndRules() throws IOException {
		// One component type that uses most of the element kinds: a visual referenced by ID, a
		// cursor whose select colour points at a handle, a system variable with a dynamic domain,
		// a logic set with a table constraint, a script calculation and a sensor.
		ModelData model = read("<feature id=\"red\" color=\"255,0,0\"/>"
				+ "<visual id=\"v\" type=\"assembly\" sensor=\"none\"><handle id=\"h\" findby=\"create\" autocreate=\"true\""
				+ " nodetype=\"Transform\" path=\"(0,1)\"><handle id=\"sub\"/></handle></visual>"
				+ "<componenttype id=\"box\" name=\"Box\" class=\"linkowner\" cluster=\"true\" toa=\"(a,b)\">"
				+ "<visual ref=\"v\"/><zone id=\"z\"/><geometry offset=\"0 1 0\"/>"
				+ "<staticmeasurement id=\"len\"><supdata><constant id=\"fromplug\" value=\"p1\"/></supdata></staticmeasurement>"
				+ "<cursor id=\"own\" type=\"select\" visual=\"v\"><selectcolor id=\"s\" handle=\"cursor:h\" on=\"red\"/></cursor>"
				+ "<stateset>"
				+ "<var id=\"size\" name=\"Size\" kind=\"system\" valuetype=\"integer\" default=\"2\">"
				+ "<domain dynamic=\"true\">1;2;3</domain><supdata><constant id=\"unit\" value=\"mm\"/></supdata></var>"
				+ "<control id=\"filter\" controltype=\"legalfilter\" legalfilter=\"legals\"/>"
				+ "<logic id=\"lg\" file=\"box.vtl\" autoresolution=\"true\">"
				+ "<constraint id=\"size\" ruleref=\"SIZE\" valuetype=\"integer\" direction=\"out\">"
				+ "<table><column><cell>1</cell></column><column><cell>S</cell></column></table></constraint></logic>"
				+ "<calculation id=\"calc\"><script>size = 2;</script></calculation>"
				+ "<sensor id=\"sn\" handle=\"h\" visual=\"v\" role=\"r\" standardcolor=\"red\"/>"
				+ "</stateset></componenttype>");

		assertEquals(0, reader.getErrorCount());
		ComponentType box = model.getComponentType("box");
		assertEquals("Box", box.getName());
		assertEquals(ComponentClassType.LINKOWNER, box.getClassType());
		assertTrue(box.isCluster());
		// toa="(a,b)" lists extra actor types; the type's own ID also counts, while an unlisted
		// type such as c does not.
		assertTrue(box.isTypeOfActor("b") && box.isTypeOfActor("box") && !box.isTypeOfActor("c"));
		VisualData v = box.getVisualData("visual");
		// The visual reference resolves to the very proto declared at model level, not to a copy.
		assertSame(model.getProto("v"), v);
		assertEquals(VisualDataType.ASSEMBLY, v.getVisualType());
		assertEquals("none", v.getSensorID());
		// Only handle h has autocreate set, so the auto handle list has one entry and its nested
		// sub handle is not in it.
		assertEquals(1, v.getAutoHandles().size());
		assertEquals(4, v.getHandle("h").getFindbyType());
		assertEquals("sub", v.getHandle("h").getSubHandles().get(0).getID());
		assertEquals("z", box.getZones().get(0).getID());
		// The geometry offset "0 1 0" is split into three floats, and index 1 is the y value.
		assertEquals(1f, box.getGeometry().offset[1]);
		assertEquals("p1", box.getStaticMeasurements().get(0).getSupData().getConstantValue("fromplug"));
		// A visual is stored as a proto of its own kind, so asking for it as a component type
		// gives null.
		assertNull(model.getComponentType("v"));

		CursorData.SelectColorData sel = (CursorData.SelectColorData) box.getCursorData().getSelectColors().get(0);
		// With the "cursor:" prefix the select colour targets the cursor rather than the owner;
		// the unscoped handle ID drops that prefix.
		assertFalse(sel.targetIsOwner());
		assertEquals("h", sel.getHandleID_unscoped());
		// on="red" refers to the feature red, whose colour text 255,0,0 is the same as Color.RED.
		assertEquals(Color.RED, sel.getOnColor().getColor());

		StateSetData states = box.getStateData();
		StateData size = states.getStates().get(0);
		assertEquals(StateConstants.ElementType.ET_VAR, size.getElementType());
		assertEquals(StateConstants.VarType.SYSTEM, size.getVarType());
		assertEquals(StateConstants.ValueType.VAL_INTEGER, size.getValueType());
		// The domain text is split on semicolons like a list, giving the three values as strings.
		assertEquals(List.of("1", "2", "3"), size.getDomain().getValueList());
		assertTrue(size.getDomain().isDynamic());
		assertEquals("mm", size.getSupData().getConstantValue("unit"));
		assertEquals(ControlType.LEGALFILTER, states.getStates().get(1).getControlType());

		LogicData logic = (LogicData) states.getConstraintSets().get(0);
		assertTrue(logic.autoResolution());
		assertEquals("box.vtl", logic.getFileName());
		ConstraintData c = logic.getConstraints().get(0);
		assertEquals("SIZE", c.ruleRef);
		assertEquals(Direction.OUT, c.getDirection());
		// The constraint's table works as a dictionary from the first column to the second, so "1"
		// maps to "S".
		assertEquals("S", c.getDictionary().lookup("1"));
		ConstraintSetData calc = states.getConstraintSets().get(1);
		// The constraint sets keep the order of the stateset: the logic first, then the
		// calculation.
		assertEquals("calculation", ConstraintSetData.ruleType(calc.getRuleType()));
		assertEquals(ConstraintSetData.SCRIPT_SOURCE_TEXT, calc.getScriptSourceType());
		assertEquals("size = 2;", calc.getScript());
		assertEquals("r", states.getSensors().get(0).roleId);
	}

	@Test
	void descriptionAndSystemSections() throws IOException {
		// Reads the model description, the system section's global settings and a viewpoint from
		// their attributes.
		ModelData model = read("<modeldescription pmid=\"PM\" version=\"2.1\" language=\"de\"/>"
				+ "<system><global language=\"da\" configextension=\"cfg\"/></system>"
				+ "<viewpoint id=\"vp\" position=\"1 2 3\" rotation=\"90\"/>");
		ModelDescriptionData d = (ModelDescriptionData) model.getProto("modeldescription");
		assertEquals("2.1", d.getVersionData().getVersionAsString());
		assertEquals("de", d.getLocationData().getLanguage());
		SystemData system = (SystemData) model.getProto("system");
		assertEquals("da", system.getGlobalSystemData().getLanguage());
		// With no server element in the system section, there is no server data.
		assertNull(system.getServerData());
		assertEquals(90f, ((Viewpoint) model.getProto("vp")).getRotation());
		// The position text "1 2 3" gives x, y and z in order, so z is 3.
		assertEquals(3f, ((Viewpoint) model.getProto("vp")).getPosition().z);
	}

	@Test
	void serverSectionGoesToTheServerReader() throws IOException {
		// The server section is read by a class that may not be on the classpath; without it the
		// test is skipped.
		Assumptions.assumeTrue(exists("com.milaren.vbis.client.proto.ProtoReaderSystemServer"));
		ModelData model = read("<system><server port_no=\"9000\" host=\"localhost\"/></system>");
		assertEquals(0, reader.getErrorCount());
		SystemData.SystemSubData server = ((SystemData) model.getProto("system")).getServerData();
		// The class is checked by its simple name because the test does not import it.
		assertEquals("ServerDataSet", server.getClass().getSimpleName());
		assertEquals(21, server.getType());
		// The server data can also be found directly under the combined ID "system.server".
		assertSame(server, model.getProto("system.server"));
	}

	@Test
	void modelErrorsAreCounted() throws IOException {
		// Each problem is counted and reading goes on, so one pass collects all five errors listed
		// in the comment below.
		read("<componenttype id=\"a\"><visual ref=\"nothere\"/><stateset><calculation id=\"c\"/>"
				+ "<var id=\"v\" valuetype=\"colour\"/></stateset></componenttype><unknown/>"
				+ "<dataset id=\"d\" template=\"missing\"/>");
		// the visual, the calculation without script, the value type, the unknown tag, the template
		assertEquals(5, reader.getErrorCount());
		// A root element other than model cannot be read as a model and makes parseModel throw an
		// IOException.
		assertThrows(IOException.class, () -> reader.parseModel(new DFParser(new StringReader("<gui/>")).parse()));
	}
}
