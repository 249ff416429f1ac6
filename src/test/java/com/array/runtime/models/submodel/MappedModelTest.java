package com.array.runtime.models.submodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.array.runtime.IEngine;
import com.array.runtime.IVariable;
import com.array.runtime.models.base.VByte;
import com.array.runtime.models.base.VInteger;
import com.array.runtime.models.base.Variable;
import com.array.runtime.models.editable.EditableModel;
import com.array.runtime.models.io.ModelOutputStream;
import com.array.runtimefactory.RuntimeFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Sub-model engines built from an ART of two small models: a root and two instances of a part,
 * each part with its own x, and a filter reference to x in each part or in the root.
 */
class MappedModelTest {

	@Test
	void aFilterReferenceReachesRootAndInstanceMatches() throws IOException {
		EditableModel root = new EditableModel();
		root.addVariable(var("x", IVariable.VTYPE_INTG, new VInteger(new int[] { 1, 2, 3 })));
		root.addVariable(var("SYSTEM.SUB.part.1", IVariable.VTYPE_BOOL, new VByte("0,1")));
		root.addVariable(var("SYSTEM.SUB.part.2", IVariable.VTYPE_BOOL, new VByte("0,1")));
		EditableModel part = new EditableModel();
		part.addVariable(var("x", IVariable.VTYPE_INTG, new VInteger(new int[] { 1, 2, 3 })));
		part.addVariable(var("SYSTEM.REF.x", IVariable.VTYPE_INTG, new VInteger(new int[] { 1, 2, 3 })));

		IEngine engine = engine(root, part, "_source=part\n", "SYSTEM.REF.x._ref_scope=-1\nSYSTEM.REF.x._ref_target=x\n");

		// global order: root x, SUB.1, SUB.2, then part 1 (x, ref) and part 2 (x, ref)
		engine.setValue(1, new VByte("1"));
		engine.setValue(2, new VByte("1"));
		engine.setValue(4, new VInteger(new int[] { 3 }));
		engine.state();

		assertEquals("3", engine.getValue(0).toString());
		assertEquals("3", engine.getValue(5).toString());
	}

	@Test
	void aFilterReferenceInTheRootFiltersTheActiveParts() throws IOException {
		EditableModel root = new EditableModel();
		root.addVariable(var("SYSTEM.SUB.part.1", IVariable.VTYPE_BOOL, new VByte("0,1")));
		root.addVariable(var("SYSTEM.SUB.part.2", IVariable.VTYPE_BOOL, new VByte("0,1")));
		root.addVariable(var("SYSTEM.REF.x", IVariable.VTYPE_INTG, new VInteger(new int[] { 1, 2, 3 })));
		EditableModel part = new EditableModel();
		part.addVariable(var("x", IVariable.VTYPE_INTG, new VInteger(new int[] { 1, 2, 3 })));
		IEngine engine = engine(root, part, "_source=part\nSYSTEM.REF.x._ref_scope=-1\nSYSTEM.REF.x._ref_target=x\n", "");

		// global order: SUB.1, SUB.2, root ref, then x of part 1 and of part 2; only part 1 is on
		engine.setValue(0, new VByte("1"));
		engine.setValue(1, new VByte("0"));
		engine.setValue(3, new VInteger(new int[] { 2 }));
		engine.state();

		assertEquals("2", engine.getValue(2).toString());
	}

	private static IEngine engine(EditableModel root, EditableModel part, String rootprp, String partprp) throws IOException {
		ByteArrayOutputStream art = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(art)) {
			entry(zip, "art.xml", ("<art><properties><property id=\"rp\" src=\"root.prp\"/><property id=\"pp\" src=\"part.prp\"/></properties>"
					+ "<models root=\"root\"><model id=\"root\" src=\"root.alr\" properties=\"rp\"/><model id=\"part\" src=\"part.alr\" properties=\"pp\"/></models>"
					+ "<engines root=\"sub\"><engine id=\"sub\" model=\"root\" class=\"com.array.runtime.engines.submodel.SubModelEngine\"/></engines></art>").getBytes(StandardCharsets.UTF_8));
			entry(zip, "root.alr", alr(root));
			entry(zip, "part.alr", alr(part));
			entry(zip, "root.prp", rootprp.getBytes(StandardCharsets.UTF_8));
			entry(zip, "part.prp", partprp.getBytes(StandardCharsets.UTF_8));
		}
		return new RuntimeFactory(new ZipInputStream(new ByteArrayInputStream(art.toByteArray()))).getEngineFactory(null).createEngine(null);
	}

	private static Variable var(String name, int type, com.array.runtime.IValue domain) {
		return new Variable(0, name.split("\\."), type, IVariable.IOTYPE_INPUT, new String[] { name }, domain, null, new VByte(new byte[domain.length()]));
	}

	private static byte[] alr(EditableModel model) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ModelOutputStream(out).writeObject(model);
		return out.toByteArray();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}
}
