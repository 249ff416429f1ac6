package com.milaren.calcscript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.milaren.calcscript.lexervalues.DebugValue;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import java_cup.runtime.Symbol;

/**
 * The rules of the CalcScript grammar: precedence and associativity, the forms of statements and
 * expressions, and the lexer's tokens.
 */
public class GrammarTest {

	private static String eval(String script) throws Exception {
		return new CalcScriptInterpreter().parseScript(script).evaluate(new ScriptEngineState()).toString();
	}

	@Test
	public void parserTableMatchesSym() throws Exception {
		// the Lexer returns sym's kinds, the parser's tables are built on parserSym's
		assertSameKinds(sym.class, parserSym.class);
		assertSameKinds(parserSym.class, sym.class);
	}

	private static void assertSameKinds(Class<?> from, Class<?> to) throws Exception {
		for (Field field : from.getFields()) {
			if (field.getType() == int.class) {
				assertEquals(field.getInt(null), to.getField(field.getName()).getInt(null), field.getName());
			}
		}
	}

	@Test
	public void operatorPrecedenceAndAssociativity() throws Exception {
		assertEquals("-5", eval("return 2 - 3 - 4;"));
		assertEquals("1", eval("return 8 / 4 / 2;"));
		assertEquals("26", eval("return 2 * 3 + 4 * 5;"));
		assertEquals("-14", eval("return -(2 + 5) * 2;"));
		assertEquals("4", eval("return -2 * -2;"));
		assertEquals("true", eval("return 1 + 1 == 2 && 3 < 2 + 2;"));
		// && binds tighter than ||
		assertEquals("true", eval("return true || false && false;"));
		assertEquals("false", eval("return !true || false;"));
		assertEquals("false", eval("return !(1 < 2);"));
		// assignment is right associative and gives the assigned value
		assertEquals("3,3,3", eval("var a; var b; var c = a = b = 3; return \"\" + a + \",\" + b + \",\" + c;"));
		// postfix ++ gives the old value; unary minus applies to the result
		assertEquals("-5,6", eval("var x = 5; var y = -x++; return \"\" + y + \",\" + x;"));
	}

	@Test
	public void statements() throws Exception {
		// else belongs to the nearest if
		assertEquals("inner-else", eval("var r = \"none\"; if (true) if (false) r = \"inner\"; else r = \"inner-else\"; return r;"));
		assertEquals("none", eval("var r = \"none\"; if (false) if (true) r = \"inner\"; else r = \"inner-else\"; return r;"));
		// the body gets a fresh scope each round, the init variable lives for the whole loop
		assertEquals("0123", eval("var s = \"\"; for (var i = 0; i < 4; i++) { var d = i; s = s + d; } return s;"));
		assertEquals("3", eval("var i = 0; for (; i < 3;) i++; return i;"));
		// a function's return leaves loops; a bare return gives void
		assertEquals("2", eval("function f() { for (var i = 0; i < 9; i++) { if (i == 2) return i; } } return f();"));
		assertEquals("void", eval("function g() { return; } return g();"));
		assertEquals("void", eval("; { ; } var a = 1;"));
	}

	@Test
	public void listsStringsAndMethodCalls() throws Exception {
		assertEquals("3", eval("var l = [[1, 2], [3]]; return l[0][1] + l[1][0] - 2;"));
		assertEquals("0", eval("return [].size();"));
		assertEquals("{1,5}", eval("var l = [1]; l.push(5); return l;"));
		assertEquals("3", eval("return \"a,b,c\".split(\",\").size();"));
		assertEquals("26", eval("return \"25\".toFloat() + 1;"));
		assertEquals("a\"b\\c\td", eval("return \"a\\\"b\\\\c\\td\";"));
		assertEquals("013", eval("return 12.75.formatInt(3);"));
	}

	@Test
	public void formatSettingsDoNotCarryIntoLaterCalls() throws Exception {
		assertEquals("1.23456", eval("var a = 3.14159.format(2, 3); return 1.23456.format();"));
		assertEquals("5", eval("var a = 12.75.formatInt(3); return 5.2.formatInt();"));
	}

	@Test
	public void lexerSkipsCommentsAndCountsLinesFromOne() throws Exception {
		Lexer lexer = new Lexer(new StringReader("/* a\n comment */ x // rest\n  >= 1.5"));
		Symbol id = lexer.next_token();
		assertEquals(sym.ID, id.sym);
		assertEquals("in line 2, column 13:", ((DebugValue) id.value).debugInfo.getDebugText());
		Symbol op = lexer.next_token();
		assertEquals(sym.HIGHEREQUAL, op.sym);
		assertEquals("in line 3, column 3:", ((DebugValue) op.value).debugInfo.getDebugText());
		Symbol number = lexer.next_token();
		assertEquals(sym.NUMBER, number.sym);
		assertEquals("1.5", ((DebugValue) number.value).value);
		assertEquals(sym.EOF, lexer.next_token().sym);
	}

	@Test
	public void keywordsAreNotIdentifiers() throws Exception {
		Lexer lexer = new Lexer(new StringReader("var variable function functions true trueish"));
		int[] expected = { sym.VAR, sym.ID, sym.FUNCTION, sym.ID, sym.BOOLEAN, sym.ID, sym.EOF };
		for (int kind : expected) {
			assertEquals(kind, lexer.next_token().sym);
		}
	}
}
