package com.array.shared.rpn;

/**
 * An operand.
 * 
 * @see com.array.shared.rpn.Parser
 */
public class Operand implements IStackElement {

	/**
	 * Operand has a fixed numeric value
	 */
	public static final int TYPE_VALUE = 0;

	/**
	 * Operand is a variables, represented with an identifier (e.g. A, B, ...)
	 */
	public static final int TYPE_VAR = 1;

	/**
	 * Operand is an operator (e.g. +, -, ...)
	 */
	public static final int TYPE_OP = 2;

	// Operand's characteristics
	private int type;
	/**
	 * NaN marks "no value": operators and variables report hasValue() false until setValue is
	 * called, and a value operand built from NaN counts as unresolved as well.
	 */
	private double value = Double.NaN;
	private String varname;
	private short operator;
	private String elements;

	/**
	 * Constructor.
	 */
	public Operand(short op) {
		this.type = TYPE_OP;
		this.operator = op;
	}

	/**
	 * Constructor.
	 */
	public Operand(double val) {
		this.type = TYPE_VALUE;
		this.value = val;
	}

	/**
	 * Constructor.
	 */
	public Operand(String name) {
		this.type = TYPE_VAR;
		this.varname = name;
	}

	/**
	 * Sets the Operand's value.
	 * 
	 * @param val
	 */
	public void setValue(double val) {
		value = val;
	}

	public boolean hasValue() {
		return !Double.isNaN(value);
	}

	public boolean isOperator() {
		return (type == TYPE_OP);
	}

	public double getValue() {
		return value;
	}

	public short getOperator() {
		return operator;
	}

	/**
	 * Returns a string representation of the Operand that helps for debugging.
	 */
	public String toString() {
		String str;
		switch (this.type) {
		case TYPE_VALUE:
			str = Double.toString(value);
			break;
		case TYPE_VAR:
			// An unresolved variable prints its value as NaN, for example {X:NaN}.
			str = "{" + varname + ":" + Double.toString(value) + "}";
			break;
		case TYPE_OP:
			switch (operator) {
			case OP_ADD:
				str = "+";
				break;
			case OP_SUB:
				str = "-";
				break;
			case OP_DIV:
				str = "/";
				break;
			case OP_MUL:
				str = "*";
				break;
			// Unary plus prints as empty text, so it does not show in the debug output.
			case OP_POS:
				str = "";
				break;
			case OP_NEG:
				str = "[neg]";
				break;
			case OP_EQ:
				str = "=";
				break;
			case OP_LT:
				str = "<";
				break;
			case OP_GT:
				str = ">";
				break;
			case OP_GE:
				str = ">=";
				break;
			case OP_LE:
				str = "<=";
				break;
			case OP_NE:
				str = "!=";
				break;
			case OP_AND:
				str = "and";
				break;
			case OP_OR:
				str = "or";
				break;
			case OP_NOT:
				str = "!";
				break;
			case OP_MOD:
				str = "%";
				break;
			case OP_POW:
				str = "^";
				break;
			case OP_IMPLICATION:
				str = "->";
				break;
			case OP_ASSIGN:
				str = ":=";
				break;
			default:
				// keywords are treated here
				str = "?";
				// Keyword op-codes are found through the index-aligned keyword arrays. An op-code
				// that is neither a case here nor in those arrays prints as "?".
				for (int i = 0; i < Parser.KEYWORDS.length; i++) {
					if (Parser.KEYWORD_OPERATORS[i] == operator) {
						str = Parser.KEYWORDS[i];
						break;
					}
				}
				break;
			}
			break;
		default:
			str = "?";
			break;
		}
		return str;
	}

	/**
	 * Returns type of the operand.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns variable name of the operand.
	 */
	public String getVarName() {
		return varname;
	}

	/**
	 * @param elements  text within the parentheses following an identifier
	 */
	public void setElements(String elements) {
		this.elements = elements;
	}

	public String getElements() {
		return elements;
	}
}
