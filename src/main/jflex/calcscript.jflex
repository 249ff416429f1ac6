/*
 * Lexer of the CalcScript language. Every token carries a DebugValue: its text and the line and
 * column (both counted from 1) where it starts; string literals carry their unescaped content.
 */
package com.milaren.calcscript;

import com.milaren.calcscript.exceptions.ScriptError;
import com.milaren.calcscript.lexervalues.DebugInfo;
import com.milaren.calcscript.lexervalues.DebugValue;

import java_cup.runtime.Symbol;

%%

%class Lexer
%public
%unicode
%cup
%line
%column
%yylexthrow ScriptError

%{
	private final StringBuilder string = new StringBuilder();
	private DebugInfo stringStart;

	private DebugInfo position() {
		return new DebugInfo(yyline + 1, yycolumn + 1);
	}

	private Symbol symbol(int type) {
		return new Symbol(type, yyline + 1, yycolumn + 1, new DebugValue(yytext(), position()));
	}
%}

%eofval{
	return new Symbol(sym.EOF, yyline + 1, yycolumn + 1, new DebugValue("", position()));
%eofval}

LineTerminator = \r|\n|\r\n
WhiteSpace     = {LineTerminator} | [ \t\f]
Comment        = "/*" [^*] ~"*/" | "/*" "*"+ "/" | "//" [^\r\n]*
Identifier     = [A-Za-z_][A-Za-z_0-9]*
Number         = [0-9]+ ("." [0-9]+)? | "." [0-9]+

%state STRING

%%

<YYINITIAL> {
	"var"           { return symbol(sym.VAR); }
	"if"            { return symbol(sym.IF); }
	"else"          { return symbol(sym.ELSE); }
	"for"           { return symbol(sym.FOR); }
	"return"        { return symbol(sym.RETURN); }
	"function"      { return symbol(sym.FUNCTION); }
	"true" | "false" { return symbol(sym.BOOLEAN); }

	";"             { return symbol(sym.SEMI); }
	","             { return symbol(sym.COMMA); }
	"."             { return symbol(sym.DOT); }
	"("             { return symbol(sym.LPAREN); }
	")"             { return symbol(sym.RPAREN); }
	"{"             { return symbol(sym.LBRACKET); }
	"}"             { return symbol(sym.RBRACKET); }
	"["             { return symbol(sym.LINDEX); }
	"]"             { return symbol(sym.RINDEX); }
	"++"            { return symbol(sym.PLUSPLUS); }
	"--"            { return symbol(sym.MINUSMINUS); }
	"+"             { return symbol(sym.PLUS); }
	"-"             { return symbol(sym.MINUS); }
	"*"             { return symbol(sym.TIMES); }
	"/"             { return symbol(sym.DIVIDE); }
	"=="            { return symbol(sym.EQUAL); }
	"!="            { return symbol(sym.NOTEQUAL); }
	"<="            { return symbol(sym.LESSEQUAL); }
	">="            { return symbol(sym.HIGHEREQUAL); }
	"<"             { return symbol(sym.LESS); }
	">"             { return symbol(sym.HIGHER); }
	"="             { return symbol(sym.ASSIGN); }
	"&&"            { return symbol(sym.AND); }
	"||"            { return symbol(sym.OR); }
	"!"             { return symbol(sym.NOT); }

	{Number}        { return symbol(sym.NUMBER); }
	{Identifier}    { return symbol(sym.ID); }

	\"              { string.setLength(0); stringStart = position(); yybegin(STRING); }

	{Comment}       { /* ignore */ }
	{WhiteSpace}    { /* ignore */ }
}

<STRING> {
	\"              { yybegin(YYINITIAL);
	                  return new Symbol(sym.STRING, new DebugValue(string.toString(), stringStart)); }
	[^\n\r\"\\]+    { string.append(yytext()); }
	\\t             { string.append('\t'); }
	\\n             { string.append('\n'); }
	\\r             { string.append('\r'); }
	\\\"            { string.append('\"'); }
	\\\\            { string.append('\\'); }
	\\              { throw new ScriptError("Illegal escape sequence in string", position()); }
	{LineTerminator} { throw new ScriptError("Unterminated string", stringStart); }
	<<EOF>>         { throw new ScriptError("Unterminated string", stringStart); }
}

[^]                 { throw new ScriptError("Illegal character '" + yytext() + "'", position()); }
