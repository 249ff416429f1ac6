package com.array.shared.rpn;

/**
 * Interface to represent evaluable stack elements.
 */
public interface IStackElement {

	/** '+' operator (addition) */
	public static final short OP_ADD = 0;
	/** '-' operator (subtraction) */
	public static final short OP_SUB = 1;
	/** '/' operator (division) */
	public static final short OP_DIV = 2;
	/** '*' operator (multiplication) */
	public static final short OP_MUL = 3;
	/** '^' operator (power) */
	public static final short OP_POW = 4;

	/** 'sin' function (trigonometric sine) */
	public static final short OP_SIN = 5;
	/** 'cos' function (trigonometric cosine) */
	public static final short OP_COS = 6;
	/** 'tan' function (trigonometric tangens) */
	public static final short OP_TAN = 7;
	/** 'asin' function (trigonometric arc sine) */
	public static final short OP_ASIN = 8;
	/** 'acos' function (trigonometric arc cosine) */
	public static final short OP_ACOS = 9;
	/** 'atan' function (trigonometric arc tangens) */
	public static final short OP_ATAN = 10;
	/** 'log' function (natural logarithm) */
	public static final short OP_LOG = 11;
	/** 'abs' function (absolute value) */
	public static final short OP_ABS = 12;
	/** 'ceil' function (rounds up) */
	public static final short OP_CEIL = 13;
	/** 'exp' function (exponential function) */
	public static final short OP_EXP = 14;
	/** 'floor' function (rounds down) */
	public static final short OP_FLOOR = 15;
	/** 'max' function (returns largest of two arguments) */
	public static final short OP_MAX = 16;
	/** 'min' function (returns smallest of two arguments) */
	public static final short OP_MIN = 17;
	/** 'round' function (rounds to closest integer) */
	public static final short OP_ROUND = 18;
	/** 'sqrt' function (square root) */
	public static final short OP_SQRT = 19;
	/** 'todegrees' function (converts radians to degrees) */
	public static final short OP_2DEG = 20;
	/** 'toradians' function (converts degrees to radians) */
	public static final short OP_2RAD = 21;

	/** leading '+' to tell sign (sets positive value) */
	public static final short OP_POS = 22;
	/** leading '-' to tell sign (negates value) */
	public static final short OP_NEG = 23;
	/** ':=' assignment operator */
	public static final short OP_ASSIGN = 24;
	/** 'pi' keyword */
	public static final short OP_PI = 25;
	/** '=' equal comparison operator */
	public static final short OP_EQ = 26;
	/** '>' greater than comparison operator */
	public static final short OP_GT = 27;
	/** '<' less than comparison operator */
	public static final short OP_LT = 28;
	/** '>=' equal or greater than comparison operator */
	public static final short OP_GE = 29;
	/** '<=' equal or less than comparison operator */
	public static final short OP_LE = 30;
	/** '!=' not equal comparison operator */
	public static final short OP_NE = 31;
	/** 'and' and operator. true if both are true. */
	public static final short OP_AND = 32;
	/** 'or' or operator. true if one is true. */
	public static final short OP_OR = 33;
	/** 'div' integer division. e.g. 10 div 4 = 2. */
	public static final short OP_INTDIV = 34;
	/** 'not' not operation. */
	public static final short OP_NOT = 35;
	/** 'intersection' set intersection. */
	public static final short OP_INTERSECTION = 36;
	/** 'without' set difference. */
	public static final short OP_WITHOUT = 37;
	/** 'union' set union. */
	public static final short OP_UNION = 38;
	/** 'xor' bitwise exclusive or */
	public static final short OP_XOR = 39;
	/** 'mod' modulo operation */                                         
	public static final short OP_MOD = 40;
	/** '->' implication operation */
	public static final short OP_IMPLICATION = 41;
	
	/**
	 * @return true if element is an operator
	 */
	public abstract boolean isOperator();
	/**
	 * @return true if element has a value
	 */
	public abstract boolean hasValue();
	/**
	 * @return value of element. Undefined if element is an operator 
	 */
	public abstract double getValue();
	/**
	 * @return operator number of element. Undefined if element is not an operator 
	 */
	public abstract short getOperator();
	/**
	 * @return text within the parentheses following an identifier, or null 
	 */
	public abstract String getElements();
}
