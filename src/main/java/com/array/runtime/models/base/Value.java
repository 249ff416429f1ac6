package com.array.runtime.models.base;

import com.array.runtime.IElement;
import com.array.runtime.IValue;
import com.array.shared.Dbl;

import java.io.Externalizable;

/**
 * Base class for all values. Provides various default implementation for methods in the
 * interface. All values are objects that can be serialized.
 * They interact with the serialization engine through java.io.Externalizable.
 */
public abstract class Value implements IValue, Externalizable {
    /**
     * Class version for serialization.
     */
	static final long serialVersionUID = 1;

	/**
     * Create instance.
     */
    protected Value() {
    }

    /**
     * Set value.
     * @param src
     * @param srcIndex
     * @param index
     */
    protected abstract void set(IValue src, int srcIndex, int index);

    /**
     * Append value of an element to a buffer.
     * @param b 
     * @param i
     */
    protected abstract void appendElem(StringBuffer b, int i);

    /**
     * Create new empty value with same type but different length.
     * @param iCnt
     * @return
     */
    protected abstract IValue createSame(int iCnt);

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#getElement(int)
     */
    public IElement getElement(int index) {
        return new ElemValue(getDouble(index));
    }
    
    /* (non-Javadoc)
     * @see com.array.runtime.IValue#indexOf(com.array.runtime.IElement)
     */
    public int indexOf(IElement elem) {
        for (int i = 0; i < this.length(); i++) {
            if (elem.equals(this.getElement(i))) {
            	return i;
            }
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#select(int[])
     */
    public IValue select(int[] aIndices) {
        Value val = (Value)createSame(aIndices.length);
        for (int i = 0; i < aIndices.length; i++) {
            val.set(this, aIndices[i], i);
        }
        return val;
    }

    /* (non-Javadoc)
     * @see com.array.runtime.IValue#select(int)
     */
    public IValue select(int iIndex) {
        Value val = (Value)createSame(1);
        val.set(this, iIndex, 0);
        return val;
    }

    /**
     * Return true if the other value is equal to this one.
     * @param obj
     */
    public boolean equals(Object obj) {
    	return ((IValue)obj).equals(this);
    }
    
    /**
     * Pass on to compareTo(IValue)
     * @param o
     */
    public int compareTo(Object o) {
        return compareTo((IValue)o);
    }
    
    /**
     * Compare values (lexicographic by lower bound and upper bound).
     * @param other
     */
    public int compareTo(IValue other) {
    	int r = compareLower(other);
    	if (r != 0) {
    		return r;
    	}
    	return compareUpper(other);
    }
    
    /* (non-Javadoc)
     * @see com.array.runtime.IValue#compareLower(com.array.runtime.IValue)
     */
    public int compareLower(IValue other) {
    	double lb1 = this.getLowerBound();
    	double lb2 = other.getLowerBound();
    	if (Dbl.lt(lb1, lb2)) {
    		return -1;
    	}
    	if (Dbl.gt(lb1, lb2)) {
    		return 1;
    	}
    	return 0;
    }
    
    /* (non-Javadoc)
     * @see com.array.runtime.IValue#compareUpper(com.array.runtime.IValue)
     */
    public int compareUpper(IValue other) {
    	double hb1 = this.getUpperBound();
    	double hb2 = other.getUpperBound();
    	if (Dbl.lt(hb1, hb2)) {
    		return -1;
    	}
    	if (Dbl.gt(hb1, hb2)) {
    		return 1;
    	}
    	return 0;
    }
    
    /* (non-Javadoc)
     * @see com.array.runtime.IValue#getLowerBound
     */
    public double getLowerBound() {
    	try {
	    	int n = this.length();
	    	double lo = Double.POSITIVE_INFINITY;
	    	for (int i = 0; i < n; i++) {
	    		double v = this.getDouble(i);
	    		if (Dbl.lt(v, lo)) {
	    			lo = v;
	    		}
	    	}
	    	return lo;
	    } catch (Exception ex) {
	    	return Double.NaN;
	    }
    }
    
    /* (non-Javadoc)
     * @see com.array.runtime.IValue#getUpperBound
     */
    public double getUpperBound() {
    	try {
	    	int n = this.length();
	    	double hi = Double.NEGATIVE_INFINITY;
	    	for (int i = 0; i < n; i++) {
	    		double v = this.getDouble(i);
	    		if (Dbl.gt(v, hi)) {
	    			hi = v;
	    		}
	    	}
	    	return hi;
	    } catch (Exception ex) {
	    	return Double.NaN;
	    }
    }

    /**
     * Writable representation of an array (not very efficient,
     * can be overridden by derived classes).
     */
    public String toString() {
        int len = this.length();
        StringBuffer b = new StringBuffer(2 * len);
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                b.append(",");
            }
            appendElem(b, i);
        }
        return b.toString();
    }
    
    // Set the default encoding
    private static String g_sDefEnc = "UTF-8";
    public static void setDefaultEncoding(String s) { g_sDefEnc = s; }
    
    /**
     * Create a string from an encoded byte array.
     * @param aEncodedString
     */
    public static String newString(byte[] aEncodedString) {
        if (g_sDefEnc != null) {
            try {
                return new String(aEncodedString, g_sDefEnc);
            } catch (Exception ex) {}
        }
        // use default encoding
        return new String(aEncodedString);
    }
}
