package com.milaren.calcscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.calcscript.exceptions.InterpreterException;
import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.values.BooleanValue;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * The error paths of the interpreter: what fails at parse time gives null (or an exception when the
 * script can't be read), what fails at run time raises a ScriptError that names the line.
 */
public class InterpreterErrorTest {

	private static String parseError(String script) throws Exception {
		Lexer lexer = new Lexer(new StringReader(script));
		return assertThrows(ScriptError.class, () -> new parser(lexer).parse()).getMessage();
	}

	private static String runError(String script) {
		return assertThrows(ScriptError.class,
				() -> new CalcScriptInterpreter().parseScript(script).evaluate(new ScriptEngineState())).getMessage();
	}

	@Test
	public void syntaxErrorsNameTheirPlace() throws Exception {
		assertEquals("in line 2, column 11:Syntax error at 'b'", parseError("var a = 1;\nvar x = a b;"));
		assertEquals("in line 1, column 10:Syntax error at end of script", parseError("var a = 1"));
		assertEquals("in line 2, column 9:Unterminated string", parseError("var a;\nvar b = \"abc;\nvar c;"));
		assertEquals("in line 1, column 11:Illegal character '#'", parseError("var b = a # 2;"));
		assertEquals("in line 1, column 11:Illegal escape sequence in string", parseError("var s = \"a\\q\";"));
		// no function declarations inside expressions, no operator without operand
		parseError("var f = function g() {};");
		parseError("return 1 +;");
	}

	@Test
	public void parseFailuresGiveNullOrThrow() throws Exception {
		CalcScriptInterpreter interpreter = new CalcScriptInterpreter();
		assertNull(interpreter.parseScript("if (true) {"));
		assertNull(interpreter.parseScript("key", new StringReader("var a = ;")));
		Reader broken = new Reader() {
			@Override
			public int read(char[] buffer, int offset, int length) throws IOException {
				throw new IOException("disk gone");
			}

			@Override
			public void close() {
			}
		};
		assertThrows(InterpreterException.class, () -> interpreter.parseScript("key", broken));
	}

	@Test
	public void runTimeErrorsNameTheirLine() {
		assertEquals("in line 2, column 1:variable 'b' not declared.", runError("var a = 1;\nb = 2;"));
		assertEquals("in line 1, column 1:Function 'nothing' not defined.", runError("nothing(1);"));
		assertEquals("in line 2, column 5:The variable 'a' has already been defined.", runError("var a;\nvar a;"));
		assertEquals("in line 1, column 27:Invalid number of arguments in functioncall", runError("function f(a) {return a;} f(1, 2);"));
		assertEquals("in line 1, column 17:Index '3' out of bound", runError("var l = [1, 2];l[3];"));
		assertTrue(runError("var s = \"abc\";\ns.substring(1, 5);").startsWith("in line 2, column "));
		assertTrue(runError("var a = 1;\nif (a) a = 2;").startsWith("in line 2, column 1:Double cannot be interpreted as boolean"));
		assertTrue(runError("\n\nfor (var i = 0; i; i++) ;").startsWith("in line 3, column 1:Double cannot be interpreted as boolean"));
		assertEquals("in line 1, column 13:Function 'push' not available", runError("var a = 1;a.push(2);"));
		assertTrue(runError("var s = \"a\" - 1;").contains("Function '-' not available"));
		assertTrue(runError("var x = true + 1;").startsWith("in line 1, column 14:"));
	}

	@Test
	public void failedAssertMakesTheScriptFalse() throws Exception {
		CalcScriptInterpreter interpreter = new CalcScriptInterpreter();
		assertEquals(BooleanValue.FALSE, interpreter.parseScript("assert(\"sum\", 1 + 1, 3); var b = 1;").evaluate(new ScriptEngineState()));
		assertEquals("void", interpreter.parseScript("assert(\"sum\", 1 + 1, 2);").evaluate(new ScriptEngineState()).toString());
	}
}
