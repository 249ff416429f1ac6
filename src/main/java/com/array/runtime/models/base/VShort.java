package com.array.runtime.models.base;

import com.array.runtime.IValue;
import com.array.shared.Dbl;
import com.array.shared.DynIntArray;
import com.array.shared.ParserHelp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * An array with short integers.
 */
public class VShort extends Value {
    private short[] m_Elems;

    static final long serialVersionUID = 1;

    /**
     * For externalization.
     */
    public VShort() {
        // Do nothing
    }

    /**
     * Create instance.
     * @param iElems
     */
    public VShort(int iElems) {
        m_Elems = new short[iElems];
    }

    /**
     * Create instance.
     * @param a
     */
    public VShort(short[] a) {
        m_Elems = a;
    }

    /**
     * Create instance.
     * @param s
     */
    public VShort(VShort s) {
        int n = s.length();
        m_Elems = new short[n];
        for (int i = 0; i < n; i++) {
            m_Elems[i] = s.m_Elems[i];
        }
    }

    public IValue append(IValue a) {
        // Find out how many new elements we will have.
        DynIntArray newvals = null;
        for (int i = 0; i < a.length(); i++) {
            if (indexOf(a.getInt(i)) < 0) {
                if (newvals == null) {
                    newvals = new DynIntArray(a.length() - i);
                }
                newvals.add(a.getInt(i));
            }
        }
        if (newvals == null) {
            return this;  // Nothing to do
        }
        // Ok, create new array and fill in
        short[] anew = new short[length() + newvals.length()];
        short[] aold = m_Elems;
        int i;
        for (i = 0; i < aold.length; i++) {
            anew[i] = aold[i];
        }
        for (int j = 0; i < anew.length; i++) {
            anew[i] = (short)newvals.get(j++);
        }
        return new VShort(anew);
    }

    /**
     * Create a copy of this value.
     */
    public IValue copyValue() { return new VShort(this); }

    /**
     * Creation of same type but different length.
     * @param iCnt
     * @return
     */
    public IValue createSame(int iCnt) { return new VShort(iCnt); }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#length()
     */
    public int length() { return m_Elems.length; }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#getDouble(int)
     */
    public double getDouble(int index) { return m_Elems[index]; }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#getInt(int)
     */
    public int getInt(int index) { return m_Elems[index]; }

    /* (non-Javadoc)
     * @see com.array.runtime.models.base.Value#set(com.array.runtime.IValue, int, int)
     */
    public void set(IValue src, int srcindex, int index) {
        m_Elems[index] = (short)src.getInt(srcindex);
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#indexOf(double)
     */
    public int indexOf(double val) {
        for (int index = 0; index < m_Elems.length; index++) {
            if (Dbl.eq(m_Elems[index], val)) {
                return index;
            }
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#indexOf(int)
     */
    public int indexOf(int val) {
        for (int index = 0; index < m_Elems.length; index++) {
            if (m_Elems[index] == val) {
                return index;
            }
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#indexOf(java.lang.String)
     */
    public int indexOf(String val) {
        // Compute numeric representation of value
        return indexOf(ParserHelp.parseDouble(val));
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#equals(com.array.runtime.IValue)
     */
    public boolean equals(IValue in) {
        int n = length();
        if (n != in.length()) {
            return false;
        }
        try {
            for (int i = 0; i < n; i++) {
                if (m_Elems[i] != in.getInt(i)) {
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#getString(int)
     */
    public String getString(int iElem) { return ParserHelp.format(m_Elems[iElem]); }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#intersects(com.array.runtime.IValue)
     */
    public boolean intersects(IValue other) {
        int mylen = length();
        int otherlen = other.length();
        for (int i = 0; i < mylen; i++) {
            for (int j = 0; j < otherlen; j++) {
                if (getInt(i) == other.getInt(j)) {
                    return true;
                }
            }
        }
        return false;
    }

   /* (non-Javadoc)
     * @see com.array.runtime.IValue#intersection(com.array.runtime.IValue)
     */
    public IValue intersection(IValue other) {
        if (equals(other)) {
            return this;
        }
        int mylen = length();
        int otherlen = other.length();
        int newlen = mylen;
        short[] atemp = new short[newlen];
        newlen = 0;
        for (int i = 0; i < mylen; i++) {
            for (int j = 0; j < otherlen; j++) {
                int v = m_Elems[i];
                if (v == other.getInt(j) && indexOf(v) == i) {
                    atemp[newlen++] = (short)v;
                    break;
                }
            }
        }
        // Trim array
        if (newlen == atemp.length) {
            return new VShort(atemp);
        } else {
            short[] res = new short[newlen];
            for (int i = 0; i < newlen; i++) {
                res[i] = atemp[i];
            }
            return new VShort(res);
        }
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#without(com.array.runtime.IValue)
     */
    public IValue without(IValue arr) {
        if (arr.length() == 0) {
            return this;
        }
        short[] anew = new short[length()];
        int iCnt = 0;
        int alen = arr.length();
        for (int i = 0; i < m_Elems.length; i++) {
            boolean bInclude = true;
            for (int j = 0; j < alen; j++) {
                if (m_Elems[i] == arr.getInt(j)) {
                    bInclude = false;
                    break;
                }
            }
            if (bInclude) {
                anew[iCnt++] = m_Elems[i];
            }
        }
        if (iCnt == anew.length) {
            return new VShort(anew);
        }
        short[] anew2 = new short[iCnt];
        for (int i = 0; i < iCnt; i++) {
            anew2[i] = anew[i];
        }
        return new VShort(anew2);
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#getIndices(com.array.runtime.IValue)
     */
    public int[] getIndices(IValue domain) {
        int cnt = m_Elems.length;
        int[] a = new int[cnt];
        for (int i = 0; i < cnt; i++) {
            a[i] = domain.indexOf(m_Elems[i]);
        }
        return a;
    }

    /**
     * Append element to a buffer.
     * @param b 
     * @param i
     */
    protected void appendElem(StringBuffer b, int i) {
        b.append(m_Elems[i]);
    }

    /**
     * Set the fields from a stream. This method is a fast hack and
     * not a general-purpose serialization engine.
     * @param is
     * @throws IOException
     */
    public void readExternal(ObjectInput is) throws IOException {
        m_Elems = new short[is.readInt()];
        for (int i = 0; i < m_Elems.length; i++) {
            m_Elems[i] = is.readShort();
        }
    }

    /**
     * Write the fields to a stream. This method is a fast hack and
     * not a general-purpose serialization engine. 
     * @param os
     * @throws IOException
     */
    public void writeExternal(ObjectOutput os) throws IOException {
        os.writeInt(m_Elems.length);
        for (int i = 0; i < m_Elems.length; i++) {
            os.writeShort(m_Elems[i]);
        }
    }
}
