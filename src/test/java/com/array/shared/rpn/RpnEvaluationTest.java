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
		assertEquals(-17, evaluate("-2*-4/-2-3+3*-3/1+2-3*1"), 1e-9);
	}

	@Test
	void piWithoutParenthesesAndVariablesWithElements() {
		assertEquals(2 * Math.PI, evaluate("X := pi * 2"), 1e-9);

		Operand[] rpn = new Parser().parse("X := a(1) + 2");
		for (Operand op : rpn)
			if ("a".equals(op.getVarName()))
				op.setValue(5);
		assertEquals(7, new StackEvaluator(rpn).evaluate(), 1e-9);
	}
}
