/*
 * Checks ParserUtil's list, number, boolean and colour parsing, including what each gives for bad
 * or null input: null, a default or an exception.
 */
package com.milaren.reader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

class ParserUtilTest {

	@Test
	void listsWithOrWithoutParentheses() {
		// Spaces around the parentheses are allowed; a bare comma list does not count as a list.
		assertTrue(ParserUtil.isList(" (a, b) "));
		assertFalse(ParserUtil.isList("a,b"));
		// Items are trimmed at their ends, while a space inside an item stays.
		assertEquals(List.of("a", "b c", "d"), ParserUtil.parseStrings("(a, b c ,d)"));
		assertEquals(List.of("a"), ParserUtil.parseStrings("a"));
		assertEquals(List.of(), ParserUtil.parseStrings("()"));
		assertArrayEquals(new int[] { 10, 20 }, ParserUtil.parseIntegers("(10,20)"));
		// Spaces also separate numbers, with or without commas.
		assertArrayEquals(new int[] { 800, 600 }, ParserUtil.parseIntegers("800 600"));
		assertArrayEquals(new float[] { 1.5f, -2f, 3f }, ParserUtil.parseFloats("1.5, -2 3"));
	}

	@Test
	void badNumbersGiveNullOrTheDefault() {
		assertNull(ParserUtil.parseIntegers(null));
		// One bad item makes the whole result null; a semicolon is not a separator.
		assertNull(ParserUtil.parseIntegers("(1,x)"));
		assertNull(ParserUtil.parseFloats("1;2"));
		assertEquals(7, ParserUtil.parseInt(" 7 "));
		// The form with a default gives it for bad or null text, while the one-argument form
		// throws.
		assertEquals(-1, ParserUtil.parseInt("seven", -1));
		assertEquals(-1, ParserUtil.parseInt(null, -1));
		assertThrows(NumberFormatException.class, () -> ParserUtil.parseInt(null));
		assertFalse(ParserUtil.isInt("1.5"));
	}

	@Test
	void booleansAndColours() {
		assertTrue(ParserUtil.parseBoolean("TRUE"));
		// "yes" counts as true, and case is ignored.
		assertTrue(ParserUtil.parseBoolean("yes"));
		assertFalse(ParserUtil.parseBoolean("no"));
		assertFalse(ParserUtil.parseBoolean(null));
		assertEquals(new Color(255, 0, 10), ParserUtil.parseColor("(255,0,10)"));
		// A fourth value gives the alpha; the wrong count or a part above 255 gives null.
		assertEquals(new Color(1, 2, 3, 4), ParserUtil.parseColor("1,2,3,4"));
		assertNull(ParserUtil.parseColor("255,0"));
		assertNull(ParserUtil.parseColor("300,0,0"));
	}
}
