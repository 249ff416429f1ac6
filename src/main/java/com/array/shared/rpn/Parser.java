package com.array.shared.rpn;

import com.array.shared.DynArray;
import com.array.shared.Tokenizer;

/**
 * Parser for String expressions that compiles them into Reverse Polish
 * Notation (aka Postfix Notation).
 * <p>
 * RPN has the advantage that the order of operations is always unambiguous
 * and parentheses are not needed at all.
 * <p>
 * Following operators are supported:
 * <ul><li>Operators (+ - * / ^ %)</li>
 *     <li>Special operators (:=, ->, =, !=, &lt;, &gt; &lt;= &gt;= and or xor not div)</li>
 *     <li>Brackets ( )</li>
 *     <li>Functions ( sin cos tan asin acos atan pi max min </li>
 *                   <li>round ceil floor abs sqrt exp log todegrees toradians + unary operators)</li>
 *     <li>Variables ( names like A or A(1,2) )</li></ul>
 * 
 * Here's briefly how the postfix notation works -
 * In postfix operator comes after the 2 values. As example, "2 3 + 4 *"
 * If you have postfix expression 2 3 + 4 * then the evaluation is 
 * (2 3 +) = 5 (5 4 *) = 20. The order of executing the operators from left
 * to right so this never leads to ambiguous expressions.
 */
public class Parser {

	// Operator Priorities.
	public static final int PRI_NONE = 0;
	/**
	 * Lower numbers bind tighter. A right-hand side keeps parsing only while the next operator's
	 * priority is below the current one, so '*' (25) groups before '+' (50).
	 */
	public static final int PRI_UNARY = 20;
	public static final int PRI_POWER = 21;
	public static final int PRI_FUNCTIONAL = 22;
	public static final int PRI_MUTIPLICATIVE = 25;
	public static final int PRI_ADDITIVE = 50;
	public static final int PRI_SET = 70;
	public static final int PRI_RELATIONAL = 100;
	public static final int PRI_EQUALITY = 125;
	public static final int PRI_IMPLICATION = 140;
	public static final int PRI_ASSIGNMENT = 150;
	public static final int PRI_MAX = 200;

	// Currently Supported Keywords. Both arrays are index-aligned:
	// KEYWORD_OPERATORS[i] is the op-code of KEYWORDS[i]
	public static String[] KEYWORDS = {
		"sin",           "cos",    "tan",     "asin",
		"acos",          "atan",   "log",     "abs",
		"ceil",          "exp",    "floor",   "max",
		"min",           "round",  "sqrt",    "todegrees",
		"toradians",     "pi",     "not",     "intersection",
		"without",       "union",  "and",     "or",
		"xor",           "div"
	};
	public static short[] KEYWORD_OPERATORS = {
		IStackElement.OP_SIN, IStackElement.OP_COS, IStackElement.OP_TAN,
		IStackElement.OP_ASIN,IStackElement.OP_ACOS, IStackElement.OP_ATAN, IStackElement.OP_LOG,
		IStackElement.OP_ABS, IStackElement.OP_CEIL, IStackElement.OP_EXP,
		IStackElement.OP_FLOOR, IStackElement.OP_MAX, IStackElement.OP_MIN,
		IStackElement.OP_ROUND, IStackElement.OP_SQRT, IStackElement.OP_2DEG,
		IStackElement.OP_2RAD, IStackElement.OP_PI, IStackElement.OP_NOT,
		IStackElement.OP_INTERSECTION, IStackElement.OP_WITHOUT, IStackElement.OP_UNION,
		IStackElement.OP_AND,IStackElement.OP_OR, IStackElement.OP_XOR,	IStackElement.OP_INTDIV
	};

	// internal use
	private boolean m_bMonad;
	private String  m_Text;
	private Operand m_JustReadIdentifier;
	private int m_iPLevel;

	/**
	 * Main parse routine called from outside.
	 * 
	 * @param text String containing some infix expression
	 * @return Infix expression compiled into RPN in an Array of operands.
	 */
	public Operand[] parse(String text){

		// An operand is expected first, so a leading '+' or '-' is read as a sign.
		m_bMonad = true;
		m_Text = text;
		DynArray ops = new DynArray(100);

		// With PRI_MAX + 1 as the outer limit, every token keeps the top-level loop going,
		// including one rated PRI_MAX.
		Tokenizer tok = new Tokenizer(text, true);

		// and here we go into the recursive descent parser
		while (!tok.isAtEnd()) parse(tok, ops, PRI_MAX + 1);

		// convert the dynamic array into a static one
		Operand[] res = new Operand[ops.length()];
		for (int i=0; i<res.length; i++) {
			res[i] = (Operand) ops.get(i);
		}
		return res;
	}

	/**
	 * Remaps the operators to Operands.
	 * 
	 * @param token
	 * @return mapped code of token
	 */
	private short mapTokenToOperand(int token){

		// this function mapped the various operation token codes of the
		// Tokenizer to the appropriate internal op-code
		short ret = 0;
		switch(token) {
		case Tokenizer.TOK_PERCENT : ret = IStackElement.OP_MOD; break;
		case Tokenizer.TOK_MULTIPLY  : ret = IStackElement.OP_MUL; break;
		case Tokenizer.TOK_EQUALS  : ret = IStackElement.OP_EQ; break;
		case Tokenizer.TOK_NOTEQUALS : ret = IStackElement.OP_NE; break;
		case Tokenizer.TOK_LESSTHAN : ret = IStackElement.OP_LT; break;
		case Tokenizer.TOK_GREATERTHAN : ret = IStackElement.OP_GT; break;
		case Tokenizer.TOK_LESSOREQUAL : ret = IStackElement.OP_LE; break;
		case Tokenizer.TOK_GREATEROREQUAL : ret = IStackElement.OP_GE; break;
		case Tokenizer.TOK_DIVIDE : ret = IStackElement.OP_DIV; break;
		case Tokenizer.TOK_POWER : ret = IStackElement.OP_POW; break;
		case Tokenizer.TOK_ASSIGN : ret = IStackElement.OP_ASSIGN; break;
		case Tokenizer.TOK_IMPLICATION : ret = IStackElement.OP_IMPLICATION; break;
		// Every token code that reaches the binary branch must have a mapping here. An unmapped
		// one aborts the parse with a RuntimeException.
		default : throw new RuntimeException("No Map for token: " + token);
		}
		return ret;
	}

	// recursive function to parse the expressions
	// the following is not 100% a recursive descent parser since it handles
	// right recursion for method and operator call inside the operator handling
	private void parse(Tokenizer tok, DynArray ops, int prec){

		// reset helper var
		m_JustReadIdentifier = null;

		short iOp;

		do {

			// untag current operator op-code
			iOp = -1;

			// operands are added to the output, operators after their
			// right hand side has been parsed
			switch (tok.nextToken()) {

			// numbers (non-monads) are just added to the output
			case Tokenizer.TOK_NUMBER:
				// A number completes an operand, so a '+' or '-' after it is binary.
				m_bMonad=false;
				ops.add(new Operand(tok.getVal()));
				break;

			case Tokenizer.TOK_EOF:
				break;

				// '+' is a sign when an operand is expected, otherwise an addition
			case Tokenizer.TOK_PLUS:
				iOp = m_bMonad ? IStackElement.OP_POS : IStackElement.OP_ADD;
				m_bMonad=true;
				// A sign is parsed with PRI_NONE. No priority is below 0, so the loop stops after
				// one element: in "-2*3" the sign applies to 2 alone, giving 2 [neg] 3 *.
				if (iOp == IStackElement.OP_POS) parse(tok, ops, PRI_NONE);
				else parse(tok, ops, priorityOf(tok, false));
				ops.add(new Operand(iOp));
				break;

				// '-' is a sign when an operand is expected, otherwise a subtraction
			case Tokenizer.TOK_MINUS:
				iOp = m_bMonad ? IStackElement.OP_NEG : IStackElement.OP_SUB;
				m_bMonad=true;
				if (iOp == IStackElement.OP_NEG) parse(tok, ops, PRI_NONE);
				else parse(tok, ops, priorityOf(tok, false));
				ops.add(new Operand(iOp));
				break;

				// functions and variables
			case Tokenizer.TOK_IDENTIFIER:
				String t = tok.getId();
				boolean b = false;
				for (int i = 0; i < KEYWORDS.length; i++) {
					// Keywords match case-insensitively, as in priorityOf. A keyword (except pi
					// without parentheses) takes the element that follows and is emitted after it,
					// so "10 max 22" becomes 10 22 max and "sin(x)" becomes x sin.
					if (t.equalsIgnoreCase(KEYWORDS[i])) {
						if (KEYWORD_OPERATORS[i] == IStackElement.OP_PI
								&& (tok.isAtEnd() || tok.peekNextToken() != Tokenizer.TOK_LEFTPAR)) {
							m_bMonad = false;
						} else {
							m_bMonad=true;
							parse(tok, ops, priorityOf(tok, false));
						}
						ops.add(new Operand(KEYWORD_OPERATORS[i]));
						b = true;
						break;
					}
				}
				// Any other identifier is a variable operand. It is remembered so that a '(' right
				// after it is read as its elements.
				if (!b) {
					m_bMonad = false;
					m_JustReadIdentifier = new Operand(t);
					ops.add(m_JustReadIdentifier);
				}
				break;

				// closing parenthesis
			case Tokenizer.TOK_RIGHTPAR:
				// A closing parenthesis ends an operand, so a following sign is binary.
				m_iPLevel--;
				m_bMonad = false;
				break;

				// opening parenthesis
			case Tokenizer.TOK_LEFTPAR: {
				int parcnt = m_iPLevel;
				m_iPLevel++;
				if (m_JustReadIdentifier != null) {
					// the raw text following an identifier is kept as its elements
					int begin = tok.getIndex();
					while (!tok.isAtEnd() && parcnt != m_iPLevel) {
						int tk = tok.nextToken();
						if (tk == Tokenizer.TOK_LEFTPAR) m_iPLevel++;
						else if (tk == Tokenizer.TOK_RIGHTPAR) m_iPLevel--;
						tok.eatToken();
					}
					int end = tok.getIndex() - 1;
					m_JustReadIdentifier.setElements(m_Text.substring(begin, end));
					break;
				}
				// Inside a plain '(' an operand is expected, so a sign right after it is unary.
				m_bMonad=true;
				while (!tok.isAtEnd() && parcnt != m_iPLevel) parse(tok, ops, prec);
				break;
			}

				// binary operators
			default:
				m_bMonad=true;
				iOp = mapTokenToOperand(tok.currentToken());
				// The right operand stops at the next operator of equal or looser priority. This
				// groups left to right: 2-3-4 becomes 2 3 - 4 -.
				parse(tok, ops, priorityOf(tok, false));
				ops.add(new Operand(iOp));
				break;
			}

		// loop until no more tokens are available or priority demand does not require any more processing
		} while(!tok.isAtEnd() && priorityOf(tok, true) < prec);
	}

	// retrieves priority of token. either current token or next token.
	// The importance of course is to keep the order of operation as expected
	// by the mathematics.
	private int priorityOf(Tokenizer tok, boolean next) {

		// With next=true the token is peeked without being consumed, for the loop test. With
		// next=false the operator just read is rated, to bound its right side.
		int tok1 = (next)?tok.peekNextToken():tok.currentToken();

		switch(tok1) {
		case Tokenizer.TOK_NUMBER:  return PRI_NONE;
		case Tokenizer.TOK_IDENTIFIER:
			String s = (next)?tok.peekId():tok.currentId();
			s = s.toLowerCase();
			for (int i=0;i<KEYWORDS.length;i++){
				if (s.equals(KEYWORDS[i])){
					// In this chain "and", "or" and "xor" get 115, between relational (100) and
					// equality (125). They bind looser than < and > but tighter than = and !=, and
					// they share one level, so "(-2407=C) or 2<4 and 1>2" groups left to right and
					// gives 0.
					if (s.equals("not")) return PRI_UNARY;
					else if (s.equals("mod")) return PRI_MUTIPLICATIVE;
					else if (s.equals("intersection") ||
							s.equals("union") ||
							s.equals("without")) return PRI_SET;
					else if (s.equals("and") ||	s.equals("or") || s.equals("xor")) return 115;
					// All other keywords, "div" included, bind tighter than '*', '/' and '+'.
					return PRI_FUNCTIONAL;
				}
			}
			// Variables rate PRI_NONE, like numbers.
			return PRI_NONE;
		case Tokenizer.TOK_POWER: return PRI_POWER;
		case Tokenizer.TOK_PLUS: return PRI_ADDITIVE;
		case Tokenizer.TOK_EQUALS:
		case Tokenizer.TOK_NOTEQUALS: return PRI_EQUALITY;
		case Tokenizer.TOK_GREATERTHAN:
		case Tokenizer.TOK_GREATEROREQUAL:
		case Tokenizer.TOK_LESSOREQUAL:
		case Tokenizer.TOK_LESSTHAN: return PRI_RELATIONAL;
		case Tokenizer.TOK_MINUS: return PRI_ADDITIVE;
		case Tokenizer.TOK_MULTIPLY : return PRI_MUTIPLICATIVE;
		case Tokenizer.TOK_DIVIDE: return PRI_MUTIPLICATIVE;
		case Tokenizer.TOK_PERCENT: return PRI_MUTIPLICATIVE;
		case Tokenizer.TOK_EXCLAMATION: return PRI_UNARY;
		case Tokenizer.TOK_ASSIGN: return PRI_ASSIGNMENT;
		case Tokenizer.TOK_IMPLICATION: return PRI_IMPLICATION;
		default: break;
		}
		// Unlisted tokens such as parentheses rate PRI_MAX, so a nested parse stops before them.
		// Only the top-level call, limited by PRI_MAX + 1, continues past them.
		return PRI_MAX;
	}
}
