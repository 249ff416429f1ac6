/*
 * Runs a fixed list of infix expressions through Parser, gives every variable operand a fixed
 * value, evaluates the resulting RPN with StackEvaluator and prints the RPN and the result. When
 * Dbl.eq finds the result differs from the expected value, it also prints an error marker.
 * Variable names map to an index from 0 to 3 that picks the value.
 */
package com.array.shared.rpn;

import com.array.shared.Dbl;

public class Test {

	public static void main(String[] args) {

		Test me = new Test();

		me.test("X := 10 max 22 max 30", 30);
		
		// Test 1
		me.test("X := ( ( (10) max (22) ) max (30) )", 30);

		// Test 2
		me.test("X := ( (  (30)   max  (222-(100-1))  ) max 10  )", 123);

		// Test 3
		me.test("X:=1+2*3", 7);
		me.test("X:=2*3+1", 7);
		me.test("X:=(1+2)*3", 9);
		me.test("X:=2*(3+1)", 8);

		// Test 4
		me.test("X:=2*1 max (3+1 max 5)", 5);
		
		// Test 5
		me.test("-5%-5", 0);

		// Test 6
		me.test("10/5", 2);

		// Test 7
		me.test("1>2", 0);
		me.test("2>2", 0);
		me.test("3>2", 1);
		me.test("2>=2", 1);
		me.test("1>=2", 0);
		
		me.test("1<2", 1);
		me.test("2<2", 0);
		me.test("3<2", 0);
		me.test("2<=2", 1);
		me.test("1<=2", 1);

		// Test 8
		me.test("43%4", 3);

		// Test 9
		me.test("12.1 div 3.5", 4);
		
		// Test 10: X -> Y(...)
		me.test("X -> Y(1)", 0);
		// Y(2) has elements containing "2", so Y is 1; X is 7 and is nonzero, so 7 -> 1 yields 1.
		// With Y(1), Y is 0 and the implication gives 0.
		me.test("X -> Y(2)", 1);
		me.test("X -> Y(1,2)", 1);
		
		// Test 11: nested max
		me.test("X:=(10/2) max ((20/4) max 40/5))", 8);
		me.test("X:=10/2 max 20/4 max 40/5", 8);
		me.test("X:=10/2 max 20/4 max 40/5+32/32", 9);

		// Test 12: minus stuff
		me.test("X:=-2-3-4", -9);
		me.test("X:=((-2)-(3)-(4))", -9);

		me.test("-2*-2*1", 4);
		me.test("-2*-2*-1", -4);
		me.test("+2+3+4", 9);
		
		me.test("-2+3*2", 4);
		me.test("-2*3+2", -4);
		me.test("-2-3-abs(-2-2)+abs(4)", -5 - Math.abs(-4) + Math.abs(4));

		// Other tests with some functions ...
		me.test("1-abs(-1)*2", -1);
		me.test("-2-3-abs(-1-1-1-1)*abs(4*2+1-1-1*4)", -21);
		me.test("-2*-4/-2-3+3*-3/1+2-3*1", -17);

		me.test("(-2+3)*2", 2);
		me.test("-2*(3+2)", -10);
		me.test("-2*sin(-Y * -2)", -1.4663806401465844);
		me.test("-X*sin(Y-2)", -5.215792123355442);
		me.test("('A*B' - + 7) /(12*(X+sin(Y+-2))) + (5 max (6+ 3))", 8.803101650240366);
		me.test("-(-2+3)^-(-3-3+6)", 1);

		// string and boolean expression tests ...
		me.test("-2407!=C", 0);
		me.test("-2407=C", 1);
		me.test("-2407=C and 1>2", 0);
		me.test("(-2407=C) and (1>2 or 2<4)", 1);
		me.test("(-2407=C) and (2<4 or 1>2)", 1);
		me.test("(-2407=C) and 1>2 or 2<4", 1);
		me.test("(-2407=C) or 2<4 and 1>2", 0);
		me.test("(-2407=C) or (2<4 and 1>2)", 1);

	}

	public int getSymbolIndex(String symbol) {
		if (symbol.equals("X" )) return 0;
		if (symbol.equals("Y")) return 1;
		if (symbol.equals("'A*B'" )) return 2;
		// Every unlisted name, such as C, falls into index 3.
		return 3;
	}

	private void test(String expr, double exp_res)
	{
		System.out.print(expr + " => ");

		Parser c = new Parser();
		Operand[] res = c.parse(expr);

		// This must run before evaluation: an unset variable stays NaN, so get() fails and
		// evaluate() ends with "Stack not fully resolved!".
		resolveVariables(res);
		
		print(res);
		
		// now the RPN is calculated with a stack based evaluation
		StackEvaluator e = new StackEvaluator(res);

		// An unresolved stack throws a RuntimeException out of main, so the remaining tests do not
		// run.
		double val = e.evaluate();
		
		System.out.println("      RESULT: " + val);

		if (!Dbl.eq(exp_res, val)) {
			System.out.println("^^^ERROR^^^");
		}
	}

	private void resolveVariables(Operand[] a){

		for (int i=0; i<a.length; i++) {
			// Only TYPE_VAR operands are changed; numbers and operators keep their values.
			if (a[i].getType() == Operand.TYPE_VAR) {
				switch (getSymbolIndex(a[i].getVarName())) {
				case 0 : a[i].setValue(7); break;
				// with elements, Y resolves to a boolean value: 1 if they contain "2"
				case 1 : 
					if (a[i].getElements() == null) a[i].setValue(42);
					else a[i].setValue((a[i].getElements().indexOf("2") != -1)?1:0); 
					break;
				case 2 : a[i].setValue(-11.3); break;
				case 3 : a[i].setValue(-2407); break;
				}
			}
		}
	}

	// debug
	public static void print(Operand[] a) {
		for (int i=0; i<a.length; i++) {
			// Output comes from Operand.toString, so a variable prints as {X:7.0}.
			System.out.print(a[i] + " ");
		}
	}

}
