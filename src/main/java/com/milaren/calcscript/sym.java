/*
 * Integer codes for token kinds, one named constant each. The 38 constants use every value from 0
 * to 37 exactly once, so any two token kinds can be told apart by their code alone.
 */
package com.milaren.calcscript;

public class sym {

    public static final int STRING = 35;

    public static final int LESS = 13;

    public static final int MINUS = 4;

    public static final int RBRACKET = 23;

    public static final int RETURN = 24;

    public static final int EQUAL = 17;

    public static final int MINUSMINUS = 29;

    public static final int RINDEX = 26;

    public static final int UMINUS = 7;

    public static final int NOT = 12;

    public static final int FUNCTION = 28;

    public static final int IF = 20;

    public static final int LESSEQUAL = 15;

    public static final int LINDEX = 25;

    public static final int SEMI = 2;

    public static final int TIMES = 5;

    /**
     * Lowercase, unlike the other names, with value 1; EOF has 0.
     */
    public static final int error = 1;

    public static final int COMMA = 33;

    public static final int EOF = 0;

    public static final int PLUSPLUS = 30;

    public static final int ASSIGN = 8;

    public static final int VAR = 9;

    public static final int LPAREN = 31;

    public static final int LBRACKET = 22;

    public static final int DIVIDE = 6;

    public static final int BOOLEAN = 36;

    public static final int RPAREN = 32;

    public static final int AND = 10;

    public static final int ELSE = 21;

    public static final int NOTEQUAL = 18;

    public static final int FOR = 19;

    public static final int ID = 37;

    public static final int HIGHEREQUAL = 16;

    public static final int HIGHER = 14;

    public static final int PLUS = 3;

    public static final int NUMBER = 34;

    public static final int OR = 11;

    public static final int DOT = 27;

}
