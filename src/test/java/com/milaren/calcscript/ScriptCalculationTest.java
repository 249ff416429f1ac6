/*
 * Runs ScriptCalculation over a CalcParameterCollection and checks the values the script writes
 * back into the parameters. The script comes either as inline text or as a file found through a
 * ResourceLocator under a rule path. execute returns true on success, and also when the file is
 * missing or the script does not parse. It returns false when evaluation fails, an assert fails,
 * or the script assigns to one of its own constants.
 */
package com.milaren.calcscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.state.calculation.BaseCalcParameter;
import com.milaren.core.state.calculation.CalcInitDatablock;
import com.milaren.core.state.calculation.CalcParameter.ValueType;
import com.milaren.core.state.calculation.CalcParameterCollection;
import com.milaren.core.system.io.ResourceLocator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A model calculation runs its script through ScriptCalculation and the interpreter, reading and
 * writing its parameters.
 */
public class ScriptCalculationTest {

	/**
	 * Parameters are read and assigned by their ids as plain names, and _componentid and _scriptid
	 * give the ids passed to CalcInitDatablock. With width 4 and height 2.5, area is 10.0, and
	 * area > 10 is false, so big is false. count is 7.9 written into an INTEGER parameter. The
	 * loop runs i = 1..7 whether count reads back as 7.9 or 7, pushing "v" + i*4: v4 up to v28.
	 */
	private static final String SCRIPT = String.join("\n",
			"area = width * height;",
			"label = \"W\" + width + \" \" + _componentid + \":\" + _scriptid;",
			"big = area > 10 && width.isChanged();",
			"count = 7.9;",
			"var legal = [];",
			"for (var i = 1; i <= count; i++) { legal.push(\"v\" + i * width); }",
			"label.setLegalValues(legal);");

	/**
	 * The third argument is null for every parameter; values are then set through the typed
	 * setters.
	 */
	private static BaseCalcParameter parameter(String id, ValueType type) {
		return new BaseCalcParameter(id, type, null);
	}

	@Test
	public void calculationReadsAndWritesItsParameters() {
		BaseCalcParameter width = parameter("width", ValueType.INTEGER);
		width.setIntValue(4);
		BaseCalcParameter height = parameter("height", ValueType.FLOAT);
		height.setFloatValue(2.5);
		BaseCalcParameter area = parameter("area", ValueType.FLOAT);
		BaseCalcParameter label = parameter("label", ValueType.STRING);
		BaseCalcParameter big = parameter("big", ValueType.BOOLEAN);
		BaseCalcParameter count = parameter("count", ValueType.INTEGER);
		CalcParameterCollection parameters = new CalcParameterCollection();
		for (BaseCalcParameter p : List.of(width, height, area, label, big, count)) {
			parameters.add(p);
		}

		// The first two ids become _scriptid ("calc1") and _componentid ("comp1"), as the label
		// check shows.
		ScriptCalculation calculation = new ScriptCalculation(
				new CalcInitDatablock("calc1", "comp1", CalcInitDatablock.SCRIPT_SOURCE_TEXT, SCRIPT, null, null, null, null));
		assertTrue(calculation.execute(parameters));

		// 4 * 2.5 = 10.0, stored in a FLOAT parameter.
		assertEquals(10.0, area.getFloatValue());
		// Numbers join strings without a decimal part: width 4 gives "W4", not "W4.0".
		assertEquals("W4 comp1:calc1", label.getStringValue());
		// The BOOLEAN parameter reads back through getIntValue as 0 for false.
		assertEquals(0, big.getIntValue());
		// 7.9 into an INTEGER parameter gives 7, so the fraction is dropped, not rounded up to 8.
		assertEquals(7, count.getIntValue());
		// setLegalValues on the label parameter fills its legal string values in push order.
		assertEquals(List.of("v4", "v8", "v12", "v16", "v20", "v24", "v28"), label.getLegalStringValues());
	}

	@Test
	public void scriptFromAFileUnderTheRulePath(@TempDir Path dir) throws Exception {
		Files.createDirectories(dir.resolve("rules"));
		Files.writeString(dir.resolve("rules/calc.cs"), "result = 6 * 7;");
		// The locator is rooted at the temp folder. The datablock's file name "calc.cs" and rule
		// path "rules/" lead to rules/calc.cs under it.
		ResourceLocator locator = new ResourceLocator(dir.toUri().toURL());
		BaseCalcParameter result = parameter("result", ValueType.INTEGER);
		CalcParameterCollection parameters = new CalcParameterCollection();
		parameters.add(result);

		ScriptCalculation calculation = new ScriptCalculation(new CalcInitDatablock("calc2", "comp1",
				CalcInitDatablock.SCRIPT_SOURCE_FILE, null, "calc.cs", "rules/", null, locator));
		assertTrue(calculation.execute(parameters));
		// 6 * 7 is written into an INTEGER parameter.
		assertEquals(42, result.getIntValue());

		// a missing file leaves the calculation without a script, which does not block the caller
		ScriptCalculation missing = new ScriptCalculation(new CalcInitDatablock("calc3", "comp1",
				CalcInitDatablock.SCRIPT_SOURCE_FILE, null, "none.cs", "rules/", null, locator));
		// An empty collection is enough, since no script runs.
		assertTrue(missing.execute(new CalcParameterCollection()));
	}

	@Test
	public void failingScriptsAndAsserts() {
		// The collection is empty, so any parameter name a script uses is undeclared, as b is
		// below.
		CalcParameterCollection none = new CalcParameterCollection();
		// a run-time error fails the calculation
		assertFalse(new ScriptCalculation(new CalcInitDatablock("e1", "c", 1, "var a = b;", null, null, null, null))
				.execute(none));
		// so does a failed assert
		assertFalse(new ScriptCalculation(new CalcInitDatablock("e2", "c", 1, "assert(\"x\", 1, 2);", null, null, null, null))
				.execute(none));
		// a syntax error is logged; the calculation does not block the caller
		assertTrue(new ScriptCalculation(new CalcInitDatablock("e3", "c", 1, "var a = ;", null, null, null, null))
				.execute(none));
		// the script's constants cannot be assigned
		assertFalse(new ScriptCalculation(new CalcInitDatablock("e4", "c", 1, "_scriptid = 1;", null, null, null, null))
				.execute(none));
	}
}
