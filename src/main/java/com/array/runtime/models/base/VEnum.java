/*
 * Holds an ordered array of strings and gives it the shared value operations: lookup by position
 * or content, numeric reads that parse the text, and set-style append, intersection and removal
 * that compare by string equality. Other values are read through their getString calls, so any
 * value kind can be combined with an enum. append, intersection and without return a new VEnum, or
 * this instance itself when the result would be unchanged. readExternal reads exactly what
 * writeExternal writes: a count, then that many UTF strings.
 */
package com.array.runtime.models.base;

import com.array.runtime.IElement;
import com.array.runtime.IValue;
import com.array.shared.DynArray;
import com.array.shared.ParserHelp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class VEnum extends Value
{
    /**
     * Element strings in order; an instance built by the no-argument constructor has none until
     * readExternal fills this array.
     */
    private String[] m_Elems;

    static final long serialVersionUID = 1;

    public VEnum()
    {
    }

    /**
     * Every slot stays null until set writes it; createSame builds instances this way.
     */
    private VEnum(int cnt)
    {
        m_Elems = new String[cnt];
    }

    public VEnum(String[] elems)
    {
        m_Elems = elems;
    }

    /**
     * Splits the text through ParserHelp.breakString with the flag false (VInteger passes true)
     * and stores each part as one element.
     */
    public VEnum(String sValue)
    {
        DynArray parts = ParserHelp.breakString(sValue, false);
        int n = parts.length();
        m_Elems = new String[n];
        for (int i = 0; i < n; i++)
            m_Elems[i] = (String)parts.get(i);
    }

    public IValue createSame(int iCnt)
    {
        return new VEnum(iCnt);
    }

    public int length()
    {
        return m_Elems.length;
    }

    public String getString(int index)
    {
        return m_Elems[index];
    }

    protected void set(IValue src, int srcindex, int index)
    {
        m_Elems[index] = src.getString(srcindex);
    }

    /**
     * Adds only strings not already found in this array, after the existing ones: [a,b] append
     * [b,c] gives [a,b,c]. Only this array is searched, so a string repeated in other is added
     * once per occurrence. Returns this when nothing is new.
     */
    public IValue append(IValue other)
    {
        DynArray newvals = null;
        for (int i = 0; i < other.length(); i++)
        {
            if (indexOf(other.getString(i)) < 0)
            {
                if (newvals == null)
                    newvals = new DynArray(other.length()-i);
                newvals.add(other.getString(i));
            }
        }
        if (newvals == null)
            return this;
        String[] anew = new String[length() + newvals.length()];
        String[] aold = m_Elems;
        int i = 0;
        for (; i < aold.length; i++)
            anew[i] = aold[i];
        int j = 0;
        for (; i < anew.length; i++)
            anew[i] = (String)newvals.get(j++);
        return new VEnum(anew);
    }

    public double getDouble(int index)
    {
        return ParserHelp.parseDouble(m_Elems[index]);
    }

    public int getInt(int index)
    {
        // Throws NumberFormatException for text that Integer.parseInt rejects.
        return Integer.parseInt(m_Elems[index]);
    }

    public IElement getElement(int index)
    {
        // Every element is wrapped as ElemNaN, whatever its text.
        return new ElemNaN(m_Elems[index]);
    }

    public int indexOf(String val)
    {
        int n = length();
        for (int index = 0; index < n; index++)
            if (m_Elems[index].equals(val))
                return index;
        return -1;
    }

    /**
     * Matches the exact text String.valueOf produces, so 1.0 finds "1.0" but not "1".
     */
    public int indexOf(double val)
    {
        String sval = String.valueOf(val);
        int n = length();
        for (int index = 0; index < n; index++)
            if (m_Elems[index].equals(sval))
                return index;
        return -1;
    }

    /**
     * The int 3 looks for "3"; VInteger.getIndices reaches here when its domain is a VEnum.
     */
    public int indexOf(int val)
    {
        String sval = String.valueOf(val);
        int n = length();
        for (int index = 0; index < n; index++)
            if (m_Elems[index].equals(sval))
                return index;
        return -1;
    }

    /**
     * Compares position by position as strings; an exception from the other value's getString, or
     * a null element here, ends the test as false.
     */
    public boolean equals(IValue in)
    {
        int n = length();
        if (n != in.length())
            return false;
        try
        {
            for (int i = 0; i < n; i++)
                if (!m_Elems[i].equals(in.getString(i)))
                    return false;
            return true;
        }
        catch (Exception ex)
        {
            // do nothing
        }
        return false;
    }


    /**
     * Maps each element to its position in domain, -1 where domain lacks it; results follow this
     * array's order.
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
     * Stops at the first string found on both sides; either side empty gives false.
     */
    public boolean intersects(IValue other)
    {
        int mylen = length();
        int otherlen = other.length();
        for (int i = 0; i < mylen; i++)
            for (int j = 0; j < otherlen; j++)
                if (getString(i).equals(other.getString(j)))
                    return true;
        return false;
    }

    /**
     * Returns this instance when both values are equal. Otherwise keeps this value's order, with
     * each common string once. Example: [a] and [a,a] give [a].
     */
    public IValue intersection(IValue other)
    {
        if (equals(other))
            return this;
        int mylen = length();
        int otherlen = other.length();
        int newlen = mylen;
        // No more than mylen strings can be kept, so this buffer never overflows; it is copied to
        // an exact-size array when shorter.
        String[] atemp = new String[newlen];
        newlen = 0;
        for (int i = 0; i < mylen; i++)
            for (int j = 0; j < otherlen; j++)
            {
                String v = m_Elems[i];
                if (v.equals(other.getString(j)) && indexOf(v) == i)
                {
                    atemp[newlen++] = v;
                    break;
                }
            }
        if (newlen == atemp.length)
            return new VEnum(atemp);
        String[] res = new String[newlen];
        for (int i = 0; i < newlen; i++)
            res[i] = atemp[i];
        return new VEnum(res);
    }

    /**
     * [a,b,c] without [b] gives [a,c]. An empty arr returns this; any other arr yields a new
     * instance even when nothing is removed.
     */
    public IValue without(IValue arr)
    {
        if (arr.length() == 0)
            return this;
        String[] anew = new String[length()];
        int iCnt = 0;
        int alen = arr.length();
        for (int i = 0; i < m_Elems.length; i++)
        {
            boolean bInclude = true;
            for (int j = 0; j < alen; j++)
                if (getString(i).equals(arr.getString(j)))
                {
                    bInclude = false;
                    break;
                }
            if (bInclude)
                anew[iCnt++] = m_Elems[i];
        }
        if (iCnt == anew.length)
            return new VEnum(anew);
        String[] anew2 = new String[iCnt];
        for (int i = 0; i < iCnt; i++)
            anew2[i] = anew[i];
        return new VEnum(anew2);
    }


    protected void appendElem(StringBuffer b, int i)
    {
        b.append(ParserHelp.wrap(m_Elems[i]));
    }

    /**
     * Reads the count, then that many UTF strings, in the layout writeExternal writes.
     */
    public void readExternal(ObjectInput is) throws IOException
    {
        m_Elems = new String[is.readInt()];
        for (int i = 0; i < m_Elems.length; i++)
            m_Elems[i] = is.readUTF();
    }

    public void writeExternal(ObjectOutput os) throws IOException
    {
        os.writeInt(m_Elems.length);
        for (int i = 0; i < m_Elems.length; i++)
            os.writeUTF(m_Elems[i]);
    }

}
