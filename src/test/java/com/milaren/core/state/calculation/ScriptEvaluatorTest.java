package com.milaren.core.state.calculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.milaren.calcscript.exceptions.ScriptError;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A calculated table column: the script runs over the row's values and its result variable is
 * read.
 */
public class ScriptEvaluatorTest {

	@Test
	public void resultVariableIsReadAfterTheScriptRan() throws Exception {
		ScriptEvaluator evaluator = new ScriptEvaluator("total", new BigDecimal("0"), "total = price * qty;");
		evaluator.addBindings(Map.of("price", new BigDecimal("2.5"), "qty", new BigDecimal("4")));
		assertEquals("10", evaluator.evaluateOneResult());
		evaluator.addBindings(Map.of("qty", new BigDecimal("2")));
		assertEquals("5", evaluator.evaluateOneResult());
	}

	@Test
	public void defaultsDeclarationsAndErrors() throws Exception {
		// without an assignment the default result stays
		assertEquals("false", new ScriptEvaluator("flag", Boolean.FALSE, "var x = 1;").evaluateOneResult());
		// the script may declare the result variable itself
		ScriptEvaluator declaring = new ScriptEvaluator("name", "0", "var name = prefix + \"-\" + flag;");
		declaring.addBindings(Map.of("prefix", "A", "flag", Boolean.TRUE));
		assertEquals("A-true", declaring.evaluateOneResult());
		assertThrows(ScriptError.class, () -> new ScriptEvaluator("r", "0", "r = ;").evaluateOneResult());
		assertThrows(ScriptError.class, () -> new ScriptEvaluator("r", "0", "r = unknown;").evaluateOneResult());
	}
}
