/*
 * Holds an ordered array of ints and gives it the same value operations as VEnum, comparing by
 * integer equality instead of text. Other values are read through getInt, and equals turns any
 * exception from that into false. append, intersection and without return a new VInteger, or this
 * instance when the result is unchanged. Serialization writes a count followed by the ints, and
 * readExternal reads them back in that order.
 */
package com.array.runtime.models.base;

import com.array.runtime.IValue;
import com.array.shared.Dbl;
import com.array.shared.DynArray;
import com.array.shared.DynIntArray;
import com.array.shared.ParserHelp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class VInteger extends Value
{
    private int[] m_Elems;

    static final long serialVersionUID = 1;

    public VInteger()
    {
    }

    /**
     * Package-private; the array starts zero-filled and set overwrites slots; createSame builds
     * instances this way.
     */
    VInteger(int iElems)
    {
        m_Elems = new int[iElems];
    }

    public VInteger(int[] elems)
    {
        m_Elems = elems;
    }

    public VInteger(String sValue)
    {
        // Splits the text with the flag true and parses each part with Integer.parseInt, which
        // throws NumberFormatException for a part that is not a plain integer.
        DynArray parts = ParserHelp.breakString(sValue, true);
        int n = parts.length();
        m_Elems = new int[n];
        for (int i = 0; i < n; i++)
            m_Elems[i] = Integer.parseInt((String)parts.get(i));
    }

    /**
     * [1,2] append [2,3] gives [1,2,3]; returns this when other adds nothing. A value repeated in
     * other is added once per occurrence, since only this array is searched.
     */
    public IValue append(IValue other)
    {
        DynIntArray newvals = null;
        for (int i = 0; i < other.length(); i++)
        {
            if (indexOf(other.getInt(i)) < 0)
            {
                if (newvals == null)
                    newvals = new DynIntArray(other.length()-i);
                newvals.add(other.getInt(i));
            }
        }
        if (newvals == null)
            return this;
        int[] anew = new int[length() + newvals.length()];
        int[] aold = m_Elems;
        int i = 0;
        for (; i < aold.length; i++)
            anew[i] = aold[i];
        int j = 0;
        for (; i < anew.length; i++)
            anew[i] = newvals.get(j++);
        return new VInteger(anew);
    }


    public IValue createSame(int iCnt)
    {
        return new VInteger(iCnt);
    }

    public int length()
    {
        return m_Elems.length;
    }

    public double getDouble(int index)
    {
        return m_Elems[index];
    }

    public int getInt(int index)
    {
        return m_Elems[index];
    }

    public void set(IValue src, int srcindex, int index)
    {
        m_Elems[index] = src.getInt(srcindex);
    }

    /**
     * Each int, widened to double, is compared through Dbl.eq.
     */
    public int indexOf(double val)
    {
        for (int index = 0; index < m_Elems.length; index++)
            if (Dbl.eq(m_Elems[index], val))
                return index;
        return -1;
    }

    public int indexOf(int val)
    {
        for (int index = 0; index < m_Elems.length; index++)
            if (m_Elems[index] == val)
                return index;
        return -1;
    }

    /**
     * Parses the text with ParserHelp.parseDouble and searches as a double, so VEnum.getIndices
     * over a VInteger domain goes through here.
     */
    public int indexOf(String val)
    {
        return indexOf(ParserHelp.parseDouble(val));
    }

    /**
     * Reads in.getInt for each slot: a VEnum holding "1","2" equals [1,2], while text that
     * Integer.parseInt rejects throws, is caught, and gives false.
     */
    public boolean equals(IValue in)
    {
        int n = length();
        if (n != in.length())
            return false;
        try
        {
            for (int i = 0; i < n; i++)
                if (m_Elems[i] != in.getInt(i))
                    return false;
            return true;
        }
        catch (Exception ex)
        {
            // do nothing
        }
        return false;
    }

    public String getString(int iElem)
    {
        // Formats through ParserHelp.format, whereas appendElem appends the raw int.
        return ParserHelp.format(m_Elems[iElem]);
    }

    protected void appendElem(StringBuffer b, int i)
    {
        b.append(m_Elems[i]);
    }

    /**
     * True on the first pair equal by getInt; either side empty gives false.
     */
    public boolean intersects(IValue other)
    {
        int mylen = length();
        int otherlen = other.length();
        for (int i = 0; i < mylen; i++)
            for (int j = 0; j < otherlen; j++)
                if (getInt(i) == other.getInt(j))
                    return true;
        return false;
    }

    /**
     * Returns this instance when equal. A value repeated on either side is taken once.
     */
    public IValue intersection(IValue other)
    {
        if (equals(other))
            return this;
        int mylen = length();
        int otherlen = other.length();
        int newlen = mylen;
        // At most mylen values survive, so this buffer suffices; it is copied to an exact-size
        // array when shorter.
        int[] atemp = new int[newlen];
        newlen = 0;
        for (int i = 0; i < mylen; i++)
            for (int j = 0; j < otherlen; j++)
            {
                int v = m_Elems[i];
                // indexOf(v) == i keeps only the first occurrence of v in this array: [1,1,2] with
                // [1] gives [1].
                if (v == other.getInt(j) && indexOf(v) == i)
                {
                    atemp[newlen++] = v;
                    break;
                }
            }
        if (newlen == atemp.length)
            return new VInteger(atemp);
        int[] res = new int[newlen];
        for (int i = 0; i < newlen; i++)
            res[i] = atemp[i];
        return new VInteger(res);
    }

    /**
     * [1,2,3] without [2] gives [1,3]. An empty arr returns this; otherwise a new instance comes
     * back even when nothing is removed.
     */
    public IValue without(IValue arr)
    {
        if (arr.length() == 0)
            return this;
        int[] anew = new int[length()];
        int iCnt = 0;
        int alen = arr.length();
        for (int i = 0; i < m_Elems.length; i++)
        {
            boolean bInclude = true;
            for (int j = 0; j < alen; j++)
                if (m_Elems[i] == arr.getInt(j))
                {
                    bInclude = false;
                    break;
                }
            if (bInclude)
                anew[iCnt++] = m_Elems[i];
        }
        if (iCnt == anew.length)
            return new VInteger(anew);
        int[] anew2 = new int[iCnt];
        for (int i = 0; i < iCnt; i++)
            anew2[i] = anew[i];
        return new VInteger(anew2);
    }

    /**
     * Each int is looked up with domain.indexOf(int), giving -1 where absent.
     */
    public int[] getIndices(IValue domain)
    {
        int cnt = m_Elems.length;
        int[] indices = new int[cnt];
        for (int i = 0; i < cnt; i++)
            indices[i] = domain.indexOf(m_Elems[i]);
        return indices;
    }

    /**
     * Reads the count, then that many ints, matching writeExternal.
     */
    public void readExternal(ObjectInput is) throws IOException
    {
        m_Elems = new int[is.readInt()];
        for (int i = 0; i < m_Elems.length; i++)
            m_Elems[i] = is.readInt();
    }

    public void writeExternal(ObjectOutput os) throws IOException
    {
        os.writeInt(m_Elems.length);
        for (int i = 0; i < m_Elems.length; i++)
            os.writeInt(m_Elems[i]);
    }

}
