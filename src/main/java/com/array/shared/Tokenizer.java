/*
 * Splits a string into tokens by moving a cursor over it. getToken skips whitespace and classifies
 * the character or character pair at the cursor. When the cursor moves, it stores the kind in
 * m_iTok and the new position in m_iIdx; peekNextToken only classifies. Operators are consumed by
 * nextToken itself. For numbers, strings and identifiers the cursor is left on their first
 * character, so the caller must then read them with getVal, getInt, getStr or getId (or eatToken),
 * which advance past them. The plus/minus flag decides whether a sign is its own token or the
 * start of a number.
 */
package com.array.shared;

public class Tokenizer
{
    public static final int TOK_UNDEFINED = -1;
    public static final int TOK_RIGHTBRACKET =0;
    public static final int TOK_LEFTBRACKET =1;
    public static final int TOK_SEMICOLON =2;
    public static final int TOK_NUMBER =3;
    public static final int TOK_COMMA = 4;
    public static final int TOK_EOF = 5;
    public static final int TOK_COLON = 6;
    public static final int TOK_MULTIPLY = 7;
    public static final int TOK_STRING =8;
    public static final int TOK_EQUALS = 9;
    public static final int TOK_PUNCTUATION =10;
    public static final int TOK_PLUS =11;
    public static final int TOK_MINUS =12;
    public static final int TOK_IDENTIFIER =13;
    public static final int TOK_GREATERTHAN = 14;
    public static final int TOK_GREATEROREQUAL = 15;
    public static final int TOK_LESSOREQUAL = 16;
    public static final int TOK_LESSTHAN = 17;
    public static final int TOK_RIGHTPAR = 18;
    public static final int TOK_LEFTPAR = 19;
    public static final int TOK_DIVIDE = 20;
    public static final int TOK_POWER = 21;
    public static final int TOK_ELIPSIS = 22;
    public static final int TOK_EXCLAMATION = 23;
    public static final int TOK_PERCENT = 24;
    public static final int TOK_IMPLICATION = 25;
    public static final int TOK_NOTEQUALS = 26;
    public static final int TOK_QMARK = 27;
    public static final int TOK_EQUALSCPPSTYLE = 28;
    public static final int TOK_AMPAND = 29;
    public static final int TOK_BAR = 30;
    public static final int TOK_ASSIGN = 31;
    public static final int TOK_HASHMARK = 32;

    private String m_Str;
    private int m_iCnt;
    /**
     * Cursor into m_Str; after nextToken it sits just past an operator, or on the first character
     * of a number, string or identifier.
     */
    private int m_iIdx;
    /**
     * Kind from the last nextToken; peekNextToken leaves it unchanged, and eatToken relies on it.
     */
    private int m_iTok;
    /**
     * When true, '+' and '-' always come back as TOK_PLUS / TOK_MINUS; when false, "-5" is read as
     * one TOK_NUMBER.
     */
    private boolean m_bReturnPM;
    /**
     * Set only by getId, so currentId returns the last identifier actually consumed.
     */
    private String m_CurrentId;

    public Tokenizer(String str)
    { this(str,false); }

    public Tokenizer(String str,boolean bReturnPlusMinus)
    {
        m_Str = str;
        m_iCnt = str.length();
        m_iIdx = 0;
        m_bReturnPM = bReturnPlusMinus;
    }

    public int getIndex()
    { return(m_iIdx); }

    public void setIndex(int idx)
    { m_iIdx = idx; }

    /**
     * Trailing whitespace keeps this false until skipWhite() moves the cursor over it.
     */
    public boolean isAtEnd()
    { return(m_iIdx == m_iCnt); }

    // ----------- private methods
    private int skipWhite(int i)
    {
        while(i < m_iCnt)
        {
            switch(m_Str.charAt(i))
            {
                case ' ':
                case '\n':
                case '\r':
                case '\t':
                    i++;
                    break;
                default:
                    return(i);
            }
        }
        return(i);        // at end of string
    }

    /**
     * Returns the index just past a numeric literal starting at i: digits, one decimal point, an
     * optional leading sign and an exponent. Only an uppercase 'E' starts an exponent. Example:
     * "2.5E-4" runs through '.', then 'E' moves oi to the '-', so the sign is accepted and the
     * scan ends after '4'.
     */
    private int skipNum(int i)
    {
        int oi = i;
        boolean bHasPunct = false;
        while(i < m_iCnt)
        {
            switch(m_Str.charAt(i))
            {
                case '+':
                case '-':
                    // if it is the first character, get it into the parsing so a sign is recognized
                    if(i == oi && (!m_bReturnPM || (i > 0 && m_Str.charAt(i-1) == 'E')))
                        break;
                    return(i);
                case '.':
                    // A point followed by another point is not taken, so "1..5" stops after "1"
                    // and leaves ".." for TOK_ELIPSIS; a second point also ends the number.
                    if(!bHasPunct && (i >= m_iCnt-1 || m_Str.charAt(i+1) != '.'))
                    {
                        bHasPunct = true;
                        break;
                    }
                    return(i);
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    break;
                case 'E':
                // allows E-4 to get parsed to single string
                    oi = i+1;
                    break;
                default:
                    return(i);
            }
            i++;
        }
        return(i);        // at end of string
    }

    /**
     * Accepts letters, digits, '_' and '.', and jumps over quoted runs with skipStr, so 'a b'.c is
     * read as one identifier with its quotes kept.
     */
    private int skipId(int i)
    {
        while(i < m_iCnt)
        {
            char c = m_Str.charAt(i);
            if(c == '\'')
            {
                i = skipStr(i,'\'');
                continue;
            }
            if(c == '.' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (c >= '0' && c <= '9'))
                i++;
            else
                return(i);
        }
        return(i);
    }

    /**
     * Returns the index just past the closing quote; a doubled quote inside is an escape, not the
     * end. Example: 'it''s' from 0 finds the quote at 3, sees another at 4, searches on to 6 and
     * returns 7. An unterminated string runs to the end of m_Str.
     */
    private int skipStr(int i,char quote)
    {
        int e = m_Str.indexOf(quote,i+1);
        if(e < 0)
            return(m_Str.length());
        while(e < m_Str.length()-1 && m_Str.charAt(e+1) == quote)
        {
            if((e = m_Str.indexOf(quote,e+2)) < 0)
                return(m_Str.length());
        }
        return(e+1);
    }

    // ----------- public methods
    public int currentToken()
    { return(m_iTok); }

    public int nextToken()
    { return(getToken(m_iIdx,true)); }

    /**
     * Reads and drops the value of a number, string or identifier so the cursor moves past it;
     * other tokens were already consumed by nextToken.
     */
    public void eatToken()
    {
        switch(m_iTok)
        {
            case TOK_NUMBER:
                getVal();
                break;
            case TOK_STRING:
                getStr();
                break;
            case TOK_IDENTIFIER:
                getId();
                break;
        }
    }

    public int peekNextToken()
    { return(getToken(m_iIdx,false)); }

    public void skipWhite()
    { m_iIdx = skipWhite(m_iIdx); }

    /**
     * Characters that match no case leave tok undefined and are passed over one at a time;
     * reaching the end with nothing found yields TOK_EOF.
     */
    int getToken(int iStartIdx,boolean bMoveCrsr)
    {
        int tok = TOK_UNDEFINED;
        int idx = skipWhite(iStartIdx);
        while(tok == TOK_UNDEFINED && idx < m_iCnt)
        {
            char c = m_Str.charAt(idx);
            switch(c)
            {
                case ',':
                    tok = TOK_COMMA;
                    break;
                case ':':
                    tok = TOK_COLON;
                    if(idx < m_Str.length()-1 && m_Str.charAt(idx+1) == '=')
                    {
                        tok = TOK_ASSIGN;
                        idx++;
                    }
                    break;
                case ';':
                    tok = TOK_SEMICOLON;
                    break;
                case '-':
                    // "->" is checked first, so it is never split into a minus and a greater-than.
                    if(idx < m_Str.length()-1 && m_Str.charAt(idx+1) == '>')
                    {
                        idx++;
                        tok = TOK_IMPLICATION;
                        break;
                    }
                    if(m_bReturnPM)
                    {
                        tok = TOK_MINUS;
                        break;
                    }
                    // fall thru
                case '+':
                    if(m_bReturnPM)
                    {
                        tok = TOK_PLUS;
                        break;
                    }
                    // fall thru
                case '.':
                {
                    // A sign or point starts a number only when a digit follows it; the '?'
                    // placeholder stands for end of input, which is not a digit. So ".5" is a
                    // number, ".." is TOK_ELIPSIS and a lone '.' is TOK_PUNCTUATION.
                    char c2 = '?';
                    if(idx < m_Str.length()-1)
                        c2 = m_Str.charAt(idx+1);
                    if(c2 < '0' || c2 > '9')
                    {
                        if(c == '.')
                        {
                            if(c2 == '.')
                            {
                                idx++;
                                tok = TOK_ELIPSIS;
                            }
                            else
                                tok = TOK_PUNCTUATION;
                            break;
                        }
                        // With the flag off, a sign not followed by a digit still comes back as
                        // TOK_PLUS or TOK_MINUS.
                        if(c == '+')
                            tok = TOK_PLUS;
                        else if(c == '-')
                            tok = TOK_MINUS;
                        break;
                    }
                    // fall thru
                }
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    idx--;        // offsets the increment below, so the cursor stays on the first character of the number
                    tok = TOK_NUMBER;
                    break;
                case '[':
                    tok = TOK_LEFTBRACKET;
                    break;
                case ']':
                    tok = TOK_RIGHTBRACKET;
                    break;
                case '(':
                    tok = TOK_LEFTPAR;
                    break;
                case ')':
                    tok = TOK_RIGHTPAR;
                    break;
                case '>':
                    tok = TOK_GREATERTHAN;
                    if(idx < m_Str.length()-1 && m_Str.charAt(idx+1) == '=')
                    {
                        tok = TOK_GREATEROREQUAL;
                        idx++;
                    }
                    break;
                case '<':
                    tok = TOK_LESSTHAN;
                    if(idx < m_Str.length()-1 && m_Str.charAt(idx+1) == '=')
                    {
                        tok = TOK_LESSOREQUAL;
                        idx++;
                    }
                    break;
                case '=':
                    tok = TOK_EQUALS;
                    if(idx < m_Str.length()-1 && m_Str.charAt(idx+1) == '=')
                    {
                        tok = TOK_EQUALSCPPSTYLE;
                        idx++;
                    }
                    break;
                case '|':
                    tok = TOK_BAR;
                    break;
                case '&':
                    tok = TOK_AMPAND;
                    break;
                case '*':
                    tok = TOK_MULTIPLY;
                    break;
                case '^':
                    tok = TOK_POWER;
                    break;
                case '!':
                    tok = TOK_EXCLAMATION;
                    if(idx < m_Str.length()-1 && m_Str.charAt(idx+1) == '=')
                    {
                        tok = TOK_NOTEQUALS;
                        idx++;
                    }
                    break;
                case '%':
                    tok = TOK_PERCENT;
                    break;
                case '?':
                    tok = TOK_QMARK;
                    break;
                case '#':
                    tok =  TOK_HASHMARK;
                    break;
                case '\"':
                    idx--;        // cursor stays on the opening quote, getStr() reads the string
                    tok = TOK_STRING;
                    break;
                case '/':
                    tok = TOK_DIVIDE;
                    break;
                case '\'':
                case '_':
                default:
                {
                    if(c == '\'' || c == '_' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                    {
                        idx--;        // cursor stays on the first character, getId() reads the identifier
                        tok = TOK_IDENTIFIER;
                    }
                }

            }
            // Steps past the token's last character; for two-character operators idx was already
            // advanced once.
            idx++;
        }
        if(tok == TOK_UNDEFINED)
            tok = TOK_EOF;
        // Only nextToken commits; peekNextToken goes through here without changing any state.
        if(bMoveCrsr)
        {
            m_iIdx = idx;
            m_iTok = tok;
        }
        return(tok);
    }

    /**
     * Expects the cursor on a number, as after nextToken returned TOK_NUMBER; otherwise the
     * scanned text may be empty and Double.valueOf throws NumberFormatException.
     */
    public double getVal()
    {
        int i = skipNum(m_iIdx);
        String strVal = m_Str.substring(m_iIdx,i);
        m_iIdx = i;
        return(Double.valueOf(strVal).doubleValue());
    }

    public String getId()
    {
        int i = skipId(m_iIdx);
        String strVal = m_Str.substring(m_iIdx,i);
        m_CurrentId = strVal;
        m_iIdx = i;
        return(strVal);
    }

    public String currentId()
    { return(m_CurrentId); }

    /**
     * Skips whitespace itself and reads an identifier without moving the cursor or setting
     * m_CurrentId.
     */
    public String peekId()
    {
        int s = skipWhite(m_iIdx);
        int i = skipId(s);
        return(m_Str.substring(s,i));
    }

    /**
     * Uses the same scan as getVal, so text such as "1.5" or "2E3" is scanned in full and
     * Integer.parseInt then throws NumberFormatException.
     */
    public int getInt()
    {
        int i = skipNum(m_iIdx);
        String strVal = m_Str.substring(m_iIdx,i);
        m_iIdx = i;
        return(Integer.parseInt(strVal));
    }

    /**
     * The result keeps both enclosing double quotes, and doubled quotes inside are left as they
     * are.
     */
    public String getStr()
    {
        int i = skipStr(m_iIdx,'\"');
        String strVal = m_Str.substring(m_iIdx,i);
        m_iIdx = i;
        return(strVal);
    }

    /**
     * Returns the previous setting so a caller can restore it after a section that needs the other
     * mode.
     */
    public boolean setReturnPlusMinus(boolean b)
    {
        boolean old = m_bReturnPM;
        m_bReturnPM = b;
        return(old);
    }

    public String toString()
    { return(m_Str + ":" + m_iIdx); }
}
