/*
 * Each test hands script text to parseScript. The first test evaluates the result against a fresh
 * ScriptEngineState and compares the text of each returned list element. The second test captures
 * logback events to check how a parse failure is reported.
 */
package com.milaren.calcscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.calcscript.exprnodes.Expression;
import com.milaren.calcscript.values.ListValue;
import com.milaren.calcscript.values.Value;
import com.milaren.calcscript.variables.Variable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * The job: a script run through the interpreter gives the right values, and a script with a
 * syntax error is reported with its line while the interpreter returns null.
 */
public class CalcScriptInterpreterTest {

	private static final String SCRIPT = String.join("\n",
			"// a calculation",
			"var width = 2 + 3 * 4;",
			"var depth = -width + 20 / 4;",
			"var label = \"W\" + width + \"/D\" + depth;",
			"var wide = width >= 14 && !(depth > 0) || false;",
			"function area(w, d) {",
			"  if (w > d) { return w * -d; } else return 0;",
			"}",
			"var sum = 0;",
			"for (var i = 0; i < 4; i++) { sum = sum + i; }",
			"var parts = [width, 7, \"x\"];",
			"parts[1] = parts[1] + 1;",
			"var count = 10; count--; count--;",
			"println(\"label=\" + label);",
			"return [width, depth, label, wide, area(width, depth), sum, parts[1], parts.size(), count,",
			"        max(width, 20), sqrt(16), abs(depth)];");

	@Test
	public void scriptGivesTheRightValues() throws Exception {
		Expression script = new CalcScriptInterpreter().parseScript(SCRIPT);
		assertNotNull(script);
		Value result = script.evaluate(new ScriptEngineState());

		List<String> values = new ArrayList<String>();
		for (Variable element : ((ListValue) result).getValues()) {
			values.add(element.getValue().toString());
		}
		// Traced: width=2+12=14; depth=-14+5=-9; wide=14>=14 && !(-9>0), which is true;
		// area(14,-9) takes the w>d branch, 14*9=126; sum=0+1+2+3=6; parts[1]=7+1=8; count=10-2=8.
		assertEquals(List.of("14", "-9", "W14/D-9", "true", "126", "6", "8", "3", "8", "20", "4", "9"), values);
	}

	@Test
	public void syntaxErrorIsReportedWithItsLineAndGivesNull() {
		// The cast to logback's Logger is needed to attach an appender, and the appender must be
		// started before it records any events.
		Logger logger = (Logger) LoggerFactory.getLogger(CalcScriptInterpreter.class.getName());
		ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
		appender.start();
		logger.addAppender(appender);
		try {
			Expression script = new CalcScriptInterpreter().parseScript("var a = 1;\nvar b = 2;\nvar c = a + * b;\n");
			assertNull(script);
		} finally {
			// Detaching in finally stops the appender from collecting events from later tests,
			// even when the assertion fails.
			logger.detachAppender(appender);
		}
		assertEquals(1, appender.list.size());
		String message = appender.list.get(0).getFormattedMessage();
		assertTrue(message.contains("in line 3"), message);
		assertTrue(message.contains("'*'"), message);
	}
}
