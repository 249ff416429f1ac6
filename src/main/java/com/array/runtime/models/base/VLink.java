package com.array.runtime.models.base;

import com.array.runtime.IValue;
import com.array.shared.ParserHelp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** The VLink class represents a link attribute, which can be
    used to define relationships between entry types.  It maps an
    index of one entry type to indexes in another entry type,
    which can be the same entry type.
*/
public class VLink extends Value
{
    /**
     * Only the element count is stored. Element i of a link is the index i itself.
     */
    private int m_Elems;


    static final long serialVersionUID = 1L;

    /** Empty link. */
    public VLink() {}

    /** Create a link with a specified number of target elements.
     */
    public VLink(int iElems) { m_Elems = iElems; }

    /** Copy constructor.  Performs shallow copy. */
    public VLink(VLink other) { m_Elems = other.m_Elems; }

    public IValue append(IValue a) { 
	throw new RuntimeException( "Can't set LINK values");
    }

    public IValue copyValue() {
	return new VLink( this);
    }

   /**
    * Creates a VInteger, not a VLink.
    */
   public IValue createSame(int iCnt) { return new VInteger(iCnt); }

    public int length() { return m_Elems; }

    public double getDouble(int index) { return (double)index; }

    public void set( IValue src, int srcindex, int index) { 
	throw new RuntimeException( "Can't set LINK values");
    }

    public int getInt(int index) { return index; }

    public boolean getBool(int index) { return index != 0; }

    public int indexOf(double value) {	
	// The condition is written negated so that NaN also returns -1. A fractional value in range is
	// truncated, so 2.7 gives 2.
	if (!(value >= 0 && value < m_Elems))
	    return -1;
	return (int)value; 
    }

    public int indexOf(int value) {
	if (value < 0 || value >= m_Elems)
	    return -1;
	return value;
    }

    public int indexOf( String val) { return indexOf( ParserHelp.parseDouble(val)); }

    /**
     * Equal only if in holds exactly 0..n-1 in order. Any exception from in while reading counts
     * as not equal.
     */
    public boolean equals(IValue in) {
        int n = length();
        if (n != in.length())
            return false;
        try {
            for (int i = 0; i < n; i++) {
                if (i != in.getInt(i))
                    return false;
            }
            return true;
        }
        catch (Exception ex) { 
            return false; 
        }
    }

    public String getString( int iElem) { return ParserHelp.format( iElem); }

    /**
     * Always true, whatever other holds.
     */
    public boolean intersects(IValue other) { 
	return true;
    }

    public IValue intersection( IValue other) { 
	throw new RuntimeException( "Can't set LINK values");
    }

    public IValue without(IValue arr) { 
	throw new RuntimeException( "Can't set LINK values");
    }
    
    /**
     * Maps each index 0..cnt-1 to its position in domain. An index the domain does not hold gives
     * whatever domain.indexOf returns, for example -1.
     */
    public int[] getIndices( IValue domain) {
        int cnt = m_Elems;
        int[] indices = new int[ cnt];
        for( int i = 0; i < cnt; ++i)
            indices[i] = domain.indexOf(i);
        return indices;
    }

    protected void appendElem(StringBuffer b, int i) { b.append( i); }

    public void readExternal( ObjectInput is) throws IOException {
        m_Elems = is.readInt();
    }

    public void writeExternal( ObjectOutput os) throws IOException {
        os.writeInt( m_Elems);
    }
}
