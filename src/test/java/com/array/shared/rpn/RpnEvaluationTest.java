/*
 * Parses infix expressions into operands and checks the values the stack evaluator produces.
 */
package com.array.shared.rpn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RpnEvaluationTest {

	private static double evaluate(String expression) {
		Operand[] rpn = new Parser().parse(expression);
		return new StackEvaluator(rpn).evaluate();
	}

	@Test
	void assignmentOfChainedMaxGivesTheLargest() {
		assertEquals(30, evaluate("X := 10 max 22 max 30"), 1e-9);
	}

	@Test
	void precedenceAndUnaryMinus() {
		assertEquals(7, evaluate("X:=1+2*3"), 1e-9);
		assertEquals(9, evaluate("X:=(1+2)*3"), 1e-9);
		assertEquals(-9, evaluate("X:=-2-3-4"), 1e-9);
		// Traced: -2*-4=8, 8/-2=-4, -4-3=-7, 3*-3/1=-9 gives -16, +2 gives -14, -3*1 gives -17.
		assertEquals(-17, evaluate("-2*-4/-2-3+3*-3/1+2-3*1"), 1e-9);
	}
}
