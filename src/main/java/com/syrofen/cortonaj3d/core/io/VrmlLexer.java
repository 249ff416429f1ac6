/*
 * Splits a VRML character stream into words, quoted strings and single punctuation characters,
 * skipping whitespace, commas and '#' comments while counting lines. A 256-entry class table
 * drives it, and characters at or above 256 count as word characters. One character of lookahead
 * is kept in m_peekc, where NEED_CHAR means the next character must come from the reader.
 * skip(String) and skip(int) test for an expected keyword or punctuation mark and leave it
 * unconsumed on a mismatch. nextToken reports the token kind in ttype and its text in sval.
 */
package com.syrofen.cortonaj3d.core.io;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

class VrmlLexer
{
	// Implementation

	private Reader m_reader = null;
	/**
	 * Token text buffer, doubled whenever a word or string outgrows it.
	 */
	private char m_buffer[] = new char[20];
	
	private int m_peekc = NEED_CHAR;
	private static final int NEED_CHAR = Integer.MAX_VALUE;

	private int m_lineNum = 1;
	/**
	 * Class bits per character code below 256; zero marks a single-character token such as a
	 * bracket or brace.
	 */
	private byte m_ctype[] = new byte[256];
	private static final byte CT_WHITESPACE = 1;
	private static final byte CT_ALPHA = 4;
	private static final byte CT_QUOTE  = 8;
	private static final byte CT_COMMENT = 16;
	
	public int ttype = TT_NOTHING;	
	public static final int TT_EOF = -1;
	public static final int TT_WORD = -2;
	private static final int TT_NOTHING = -3;
	public String sval;
	
	private VrmlLexer() 
	{
		// Word characters are $ to +, - to Z and ^ to z, plus a few symbols. '.' starts as
		// punctuation; nextToken switches it as needed.
		wordChars('$', '+');
		wordChars('-', 'Z');
		wordChars('^','z');
		m_ctype['!'] = CT_ALPHA;
		m_ctype['_'] = CT_ALPHA;
		m_ctype['\\'] = CT_ALPHA;
		m_ctype['|'] = CT_ALPHA;
		m_ctype['~'] = CT_ALPHA;
		
		m_ctype[']'] = 0;
		m_ctype['['] = 0; 
		m_ctype['{'] = 0; 
		m_ctype['}'] = 0;
		m_ctype['.'] = 0; 
		
		m_ctype['#'] = CT_COMMENT;
		
		// Commas count as whitespace, as VRML requires.
		m_ctype[' '] = CT_WHITESPACE;
		m_ctype[','] = CT_WHITESPACE;
		m_ctype['\t'] = CT_WHITESPACE;
		m_ctype['\n'] = CT_WHITESPACE;
		m_ctype['\r'] = CT_WHITESPACE;
		
		m_ctype['\"'] = CT_QUOTE;
	}
	
	public VrmlLexer(Reader r) 
	{
		this();
		if (r == null) throw new NullPointerException();
		m_reader = r;
	}
	
	private void wordChars(int low, int hi)
	{
		while(low <= hi)
			m_ctype[low++] = CT_ALPHA;
	}
	
	private int read() throws IOException
    {
    	return m_reader.read();
    }
    
	/**
	 * Matches str as a whole word. The first character is compared with the lookahead, and the
	 * rest are read under a mark of str.length(), which covers the remaining letters plus the one
	 * character after them. E.g. skip("DEF") on DEFAULT reads E, F and then A; A is a word
	 * character, so the reader is reset.
	 */
	boolean skip(String str) throws IOException
	{
		if(!skipWhitespacesAndComments())
			return false;
		        
		int c = m_peekc;
	    if (str.charAt(0) != c) 
	   		return false;
    	int len = str.length();
    	m_reader.mark(len);
    	for(int i = 1; i<len; ++i) {
    		
    		c = read();
    		if(c != str.charAt(i)) {
    			m_reader.reset();
    			return false; 
    		}
    		
    	}
    	
		// The matched word must be followed by a whitespace
		c = read();
		// End of stream counts as whitespace, so a keyword at the very end still matches. A
		// keyword directly followed by punctuation such as '{' does not match.
		int ctype = (c < 0 ? CT_WHITESPACE : (c < 256 ? m_ctype[c] : CT_ALPHA));
		if ( (ctype & CT_WHITESPACE) == 0) {
			// Return back all characters and return false
			m_reader.reset();
			return false;
		}
	    else {
	    	// The trailing whitespace character replaces the keyword's first character as the
	    	// lookahead.
	    	m_peekc = c;
	    }
	    
		return true;
	}

	/**
	 * Returns false with ttype TT_EOF at end of stream. Otherwise it leaves the first significant
	 * character in m_peekc and ttype.
	 */
	boolean skipWhitespacesAndComments() throws IOException
	{
	    byte[] ct = m_ctype;		
		int c = m_peekc;
		for ( ; ; ) {
        	if(c < 0 || c == NEED_CHAR) {
        		c = read();
                if (c < 0) {
                	ttype = TT_EOF;
                    return false; 
                }
        	}
        	ttype = c;
    		m_peekc = NEED_CHAR;

    		int ctype = c < 256 ? ct[c] : CT_ALPHA;
    		// Skip whitespace, counting newlines
            while ((ctype & CT_WHITESPACE) != 0) {
                // \r\n counts as one line; a lone \r or \n also counts as one.
                if (c == '\r') {
                    m_lineNum++;
                    c = read();
                    if (c == '\n') {
                    	c = read();
                    }
                } else {
                    if (c == '\n') {
                    	m_lineNum++;
                    }
                    c = read();
                }
                if (c < 0) {
                	ttype = TT_EOF;
                    return false; 
                }
                ctype = c < 256 ? ct[c] : CT_ALPHA;
            }
    		
            // If next char is '#', advance to next line and restart,
    		// otherwise keep the character and return true
            if ((ctype & CT_COMMENT) == 0) {
            	m_peekc = c;
                return true; 
            }
                
            // Skip comment to EOL then restart
            while ( (c = read()) != '\n' && c != '\r' && c >= 0);
            m_peekc = c;
		}
	}
        
	/**
	 * Consumes ch only if it is a class-zero character equal to ch; otherwise it stays as
	 * lookahead. Whether '.' qualifies depends on the last nextToken mode.
	 */
	boolean skip(int ch) throws IOException
	{
	    if (!skipWhitespacesAndComments())
            return false;
	    int c = m_peekc;
        int ctype = c < 256 ? m_ctype[c] : CT_ALPHA;	    
	    if (ctype == 0 && c == ch) {    	
    		m_peekc = NEED_CHAR;
    		return true;
    	} 
	    return false;
    }
    
    
	int nextToken(boolean token2PureNumber) throws IOException
	{
	    // '.' is a word character only while reading numbers
	    if(token2PureNumber) {
	    	if(m_ctype['.'] == 0)
	    		m_ctype['.'] = CT_ALPHA;	    		
	    }
        else {
        	if(m_ctype['.'] != 0)
        		m_ctype['.'] = 0;
	    }
	    
	    if (!skipWhitespacesAndComments())
            return ttype;	    

	    byte[] ct = m_ctype;
	    int c = m_peekc;
        sval = null;    	
	    m_peekc = NEED_CHAR;

	    int ctype = (c < 256 ? ct[c] : CT_ALPHA);
        if ((ctype & CT_ALPHA) != 0) {
            for (int i = 0; ; ) {
                if (i >= m_buffer.length)
                	m_buffer = Arrays.copyOf(m_buffer, m_buffer.length * 2);            
                m_buffer[i++] = (char)c;
                c = read();
                // Stops at the first non-word character and keeps it as lookahead; end of stream
                // counts as whitespace.
                ctype = c < 0 ? CT_WHITESPACE : (c < 256 ? m_ctype[c] : CT_ALPHA);    
                if (!((ctype & CT_ALPHA) != 0)) {
                    m_peekc = c;
                    sval = String.copyValueOf(m_buffer, 0, i);
                    ttype = TT_WORD;
                    return TT_WORD;
                }
            }
    	}
    	else if ((ctype & CT_QUOTE) != 0) {
            ttype = c;
            int i = 0;
            int d;
            // Reads up to the matching quote or end of stream, with d as a one-character
            // lookahead. A backslash before a quote or another backslash is dropped, so a\"b
            // yields a"b; any other backslash is kept.
            for (c = read(); c >= 0 && c != ttype; c = d) {
                d = read();
                if (c == '\\' && (d == ttype || d =='\\')) {
                    c = d;
                    d = read();
                }
                                
                // Newlines inside strings still advance the line count, with \r\n counted once.
                if (c == '\n' || (c == '\r' && d != '\n')) {
                    m_lineNum++;
                }

                if (i >= m_buffer.length)
                	m_buffer = Arrays.copyOf(m_buffer, m_buffer.length * 2);            
                m_buffer[i++] = (char)c;
            }
            
            // If the stream ends before the closing quote, the negative end marker stays as
            // lookahead and the partial text is returned.
            m_peekc = c == ttype ? NEED_CHAR : c;
            sval = String.copyValueOf(m_buffer, 0, i);
            // The quote character itself is the token type, and the contents are in sval.
            return ttype;
        } else {
        	// Any other character, such as a brace or bracket, is returned as its own token type.
        	ttype = c;
        	return c; 
        }        
    }
	    
	    
	public final int lineno()
	{
		return m_lineNum;
	}
}
