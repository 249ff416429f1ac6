package com.array.runtime.models.base;

import com.array.runtime.IValue;
import com.array.shared.Dbl;
import com.array.shared.DynArray;
import com.array.shared.DynDblArray;
import com.array.shared.ParserHelp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.FieldPosition;

/**
 * An array of reals.
 */
public class VReal extends Value {
    private double[] m_Elems;

    /**
     * For externalization.
     */
    public VReal() {
        // Do nothing
    }

    /**
     * Create instance.
     * @param iElems
     */
    public VReal(int iElems) {
        m_Elems = new double[iElems];
    }

    /**
     * Create instance.
     * @param a
     */
    public VReal(double[] a) {
        m_Elems = a;
    }

    /**
     * Create instance.
     * @param s
     */
    public VReal(VReal s) {
        int n = s.length();
        m_Elems = new double[n];
        for (int i = 0; i < n; i++) {
            m_Elems[i] = s.m_Elems[i];
        }
    }

    /**
     * Create instance.
     * @param sValue
     */
    public VReal(String sValue) {
        DynArray s = ParserHelp.breakString(sValue, true);
        int n = s.length();
        m_Elems = new double[n];
        for (int i = 0; i < n; i++) {
            m_Elems[i] = ParserHelp.parseDouble((String)s.get(i));
        }
    }

    public IValue append(IValue a) {
        // Find out how many new elements we will have.
        DynDblArray newvals = null;
        for (int i = 0; i < a.length(); i++) {
            if (indexOf(a.getDouble(i)) < 0) {
                if (newvals == null) {
                    newvals = new DynDblArray(a.length() - i);
                }
                newvals.add(a.getDouble(i));
            }
        }
        if (newvals == null) {
            return this;  // Nothing to do
        }
        // Ok, create new array and fill in
        double[] anew = new double[length() + newvals.length()];
        double[] aold = m_Elems;
        int i;
        for (i = 0; i < aold.length; i++) {
            anew[i] = aold[i];
        }
        for (int j = 0; i < anew.length; i++) {
            anew[i] = newvals.get(j++);
        }
        return new VReal(anew);
    }

    /**
     * Create a copy of this value.
     */
    public IValue copyValue() { return new VReal(this); }

    /**
     * Creation of same type but different length.
     * @param iCnt
     * @return
     */
    public IValue createSame(int iCnt) { return new VReal(iCnt); }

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
    public int getInt(int index) { return (int)m_Elems[index]; }

    /**
     * Set an element.
     * @param src
     * @param srcindex
     * @param index
     */
    public void set(IValue src, int srcindex, int index) {
        m_Elems[index] = src.getDouble(srcindex);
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
     * @see com.array.runtime.IValue#indexOf(java.lang.String)
     */
    public int indexOf(String val) {
        // Compute numeric representation of value
        return indexOf(ParserHelp.parseDouble(val));
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#indexOf(int)
     */
    public int indexOf(int val) {
        return indexOf((double)val);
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
                if (!Dbl.eq(m_Elems[i], in.getDouble(i))) {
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
    public String getString(int index) { return ParserHelp.format(m_Elems[index]); }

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

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#intersects(com.array.runtime.IValue)
     */
    public boolean intersects(IValue other) {
        int mylen = length();
        int otherlen = other.length();
        for (int i = 0; i < mylen; i++) {
            for (int j = 0; j < otherlen; j++) {
                if (Dbl.eq(getDouble(i), other.getDouble(j))) {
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
        double[] atemp = new double[newlen];
        newlen = 0;
        for (int i = 0; i < mylen; i++) {
            for (int j = 0; j < otherlen; j++) {
                double v = m_Elems[i];
                if (Dbl.eq(v, other.getDouble(j)) && indexOf(v) == i) {
                    atemp[newlen++] = v;
                    break;
                }
            }
        }
        // Trim array
        if (newlen == atemp.length) {
            return new VReal(atemp);
        } else {
            double[] res = new double[newlen];
            for (int i = 0; i < newlen; i++) {
                res[i] = atemp[i];
            }
            return new VReal(res);
        }
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#without(com.array.runtime.IValue)
     */
    public IValue without(IValue arr) {
        if (arr.length() == 0) {
            return this;
        }
        double[] anew = new double[length()];
        int iCnt = 0;
        int alen = arr.length();
        for (int i = 0; i < m_Elems.length; i++) {
            boolean bInclude = true;
            for (int j = 0; j < alen; j++) {
                if (Dbl.eq(m_Elems[i], arr.getDouble(j))) {
                    bInclude = false;
                    break;
                }
            }
            if (bInclude) {
                anew[iCnt++] = m_Elems[i];
            }
        }
        if (iCnt == anew.length) {
            return new VReal(anew);
        }
        double[] anew2 = new double[iCnt];
        for (int i = 0; i < iCnt; i++) {
            anew2[i] = anew[i];
        }
        return new VReal(anew2);
    }

    private static FieldPosition g_FieldCrap = new FieldPosition(0);

    static final long serialVersionUID = 1L;

    /**
     * Append element to a buffer.
     * @param b 
     * @param i
     */
	protected void appendElem(StringBuffer b, int i) {
		ParserHelp.getNumberFormat().format(m_Elems[i], b, g_FieldCrap);
	}

    /**
     * Set the fields from a stream. This method is a fast hack and
     * not a general-purpose serialization engine.
     * @param is
     * @throws IOException
     */
    public void readExternal(ObjectInput is) throws IOException {
        m_Elems = new double[is.readInt()];
        for (int i = 0; i < m_Elems.length; i++) {
            m_Elems[i] = is.readDouble();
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
            os.writeDouble(m_Elems[i]);
        }
    }
}
