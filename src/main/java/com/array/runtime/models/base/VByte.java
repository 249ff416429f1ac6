/*
 * Holds one byte per element and plays two roles. As a value it is a list of small integers with
 * set-like operations: append adds only new members, and intersection, without and membership
 * tests compare element values. As an IState it is a flag array aligned with a domain's positions,
 * where an entry marks that position as included. createState turns a value into flags through the
 * domain's indices, and createValue turns flags back into a value by selecting the flagged
 * positions from the domain. The state operations work element by element on the byte arrays, so
 * both states must cover the same domain length.
 */
package com.array.runtime.models.base;

import com.array.runtime.IState;
import com.array.runtime.IValue;
import com.array.shared.Dbl;
import com.array.shared.DynArray;
import com.array.shared.DynIntArray;
import com.array.shared.ParserHelp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class VByte extends Value implements IState {
  static final long serialVersionUID = 1L;
  
  /**
   * Backing array. VByte(byte[]) keeps the caller's array, and getByteArray returns this same
   * array, so writes through either reference change this value.
   */
  private byte[] m_Elems;
  
  /**
   * Constructor for VByte.
   */
  public VByte() {
    super();
  }
  
  /**
   * Constructor for VByte.
   */
  private VByte(int iElems) {
    // Zero-filled, so createSame and createState start from an all-clear state.
    m_Elems = new byte[iElems];
  }
  
  /**
   * Constructor for VByte.
   */
  public VByte(byte[] elems) {
    m_Elems = elems;
  }
  
  /**
   * Constructor for VByte.
   */
  private VByte(VByte s) {
    // Copies the elements into a new array, so a state from copyState can be changed without
    // touching this one.
    int n = s.length();
    m_Elems = new byte[n];
    for (int i = 0; i < n; i++)
      m_Elems[i] = s.m_Elems[i];
  }
  
  /**
   * Constructor for VByte.
   */
  public VByte(String sValue) {
    // Each token is parsed as an int and narrowed to byte, keeping the low 8 bits, so "200"
    // becomes -56. A non-integer token throws NumberFormatException.
    DynArray s = ParserHelp.breakString(sValue, true);
    int n = s.length();
    m_Elems = new byte[n];
    for (int i = 0; i < n; i++)
      m_Elems[i] = (byte)Integer.parseInt((String)s.get(i));
  }
  
  /**
   * @see Value#append(IValue)
   */
  public IValue append(IValue other) {
    // Collects elements of other that are not already in this, in other's order. Membership is
    // checked against this value only. The capacity other.length() - i is the most that can still
    // be added. Example: {1,2} append {2,3} gives {1,2,3}. When nothing is new, this itself is
    // returned.
    DynIntArray newvals = null;
    for (int i = 0; i < other.length(); i++) {
      if (indexOf(other.getInt(i)) < 0) {
        if (newvals == null)
          newvals = new DynIntArray(other.length() - i);
        newvals.add(other.getInt(i));
      }
    }
    if (newvals == null)
      return this;
    else {
      byte[] anew = new byte[length() + newvals.length()];
      byte[] aold = m_Elems;
      int i;
      for (i = 0; i < aold.length; i++)
        anew[i] = aold[i];
      int j = 0;
      for (; i < anew.length; i++)
        anew[i] = (byte)newvals.get(j++);
      return new VByte(anew);
    }
  }
  
  /**
   * @see IState#createValue(IValue)
   */
  public IValue createValue(IValue domain) {
    // Two passes: the first counts the nonzero entries to size the array, the second fills it with
    // their positions. Example: {0,1,0,1} gives positions {1,3}, which domain.select then picks.
    int iCnt = 0;
    for (int i = 0; i < m_Elems.length; i++) {
      if (m_Elems[i] != 0)
        iCnt++;
    }
    int[] res = new int[iCnt];
    int j = 0;
    for (int i = 0; i < m_Elems.length; i++) {
      if (m_Elems[i] != 0)
        res[j++] = i;
    }
    return domain.select(res);
  }
  
  /**
   * @see IState#copy(IState)
   */
  public void copy(IState v) {
    // Overwrites in place, up to this state's length, so holders of getByteArray see the change.
    // v's array must be at least as long as this one.
    byte[] src = v.getByteArray();
    for (int i = 0; i < m_Elems.length; i++)
      m_Elems[i] = src[i];
  }
  
  /**
   * @see IState#copyState()
   */
  public IState copyState() {
    return new VByte(this);
  }
  
  /**
   * @see Value#createSame(int)
   */
  protected IValue createSame(int iCnt) {
    return new VByte(iCnt);
  }
  
  /**
   * @see Value#length()
   */
  public int length() {
    return m_Elems.length;
  }
  
  /**
   * @see Value#getDouble(int)
   */
  public double getDouble(int index) {
    return m_Elems[index];
  }
  
  /**
   * @see Value#set(IValue, int, int)
   */
  protected void set(IValue src, int srcindex, int index) {
    // Narrowed to byte, so values outside -128..127 wrap.
    m_Elems[index] = (byte)src.getInt(srcindex);
  }
  
  /**
   * @see IState#createState(IValue, IValue)
   */
  public IState createState(IValue value, IValue domain) {
    // Finds each element's position in the domain and writes 1 there in a fresh state of this
    // length. It writes through the array returned by getByteArray, which is the state's own
    // storage. Example: value {7,9} over domain {5,7,9} marks positions 1 and 2, giving {0,1,1}.
    int[] ai = value.getIndices(domain);
    IState n = new VByte(m_Elems.length);
    byte[] dest = n.getByteArray();
    for (int i = 0; i < ai.length; i++) {
      int idx = ai[i];
      dest[idx] = 1;
    }
    return n;
  }
  
  /**
   * @see IValue#getInt(int)
   */
  public int getInt(int index) {
    return m_Elems[index];
  }
  
  /**
   * @see IState#clear()
   */
  public void clear() {
    for (int index = 0; index < m_Elems.length; index++)
      m_Elems[index] = 0;
  }
  
  /**
   * @see IState#isBound()
   */
  public boolean isBound() {
    // Counts only entries whose low bit is set and returns false as soon as a second one is found.
    // Examples: {0,1,0} is bound, {1,1,0} is not, and {2,0} is not because bit 0 of 2 is clear.
    int num = 0;
    for (int i = 0; i < m_Elems.length; i++) {
      num += (m_Elems[i] & 1);
      if (num > 1)
        return false;
    }
    if (num == 1)
      return true;
    else
      return false;
  }
  
  public boolean isIllegal() {
    // True when no entry has its low bit set, which includes an empty array.
    for (int i = 0; i < m_Elems.length; i++) {
      if ((m_Elems[i] & 1) != 0)
        return false;
    }
    return true;
  }
  
  /**
   * @see IValue#indexOf(double)
   */
  public int indexOf(double val) {
    for (int index = 0; index < m_Elems.length; index++) {
      // Compares through Dbl.eq rather than ==.
      if (Dbl.eq(m_Elems[index], val))
        return index;
    }
    return -1;
  }
  
  /**
   * @see IValue#indexOf(int)
   */
  public int indexOf(int val) {
    for (int index = 0; index < m_Elems.length; index++) {
      if (m_Elems[index] == val)
        return index;
    }
    return -1;
  }
  
  /**
   * @see IValue#indexOf(String)
   */
  public int indexOf(String val) {
    // The string is parsed to a double and then searched like any double.
    return indexOf(ParserHelp.parseDouble(val));
  }
  
  
  /**
   * @see Value#equals(IValue)
   */
  public boolean equals(IValue v2) {
    // The fast path compares the arrays directly. If the cast fails, the catch compares the length
    // and each getInt instead. Any further exception counts as not equal.
    try {
      VByte in2 = (VByte)v2;
      int n = m_Elems.length;
      if (n != in2.m_Elems.length)
        return false;
      for (int i = 0; i < n; i++) {
        if (m_Elems[i] != in2.m_Elems[i])
          return false;
      }
      return true;
    } catch (Exception ex) {
      int n = length();
      if (n != v2.length())
        return false;
      try {// just in case
        for (int i = 0; i < n; i++) {
          if (m_Elems[i] != v2.getInt(i))
            return false;
        }
        return true;
      } catch (Exception ex2) {
      }
      return false;
    }
  }
  
  /**
   * @see IState#getByteArray()
   */
  public byte[] getByteArray() {
    return m_Elems;
  }
  
  /**
   * @see Value#getString(int)
   */
  public String getString(int iElem) {
    return ParserHelp.format(m_Elems[iElem]);
  }
  
  /**
   * @see IValue#intersects(IValue)
   */
  public boolean intersects(IValue other) {
    int mylen = length();
    int otherlen = other.length();
    for (int i = 0; i < mylen; i++) {
      for (int j = 0; j < otherlen; j++) {
        if (getInt(i) == other.getInt(j))
          return true;
      }
    }
    return false;
  }
  
  /**
   * @see IValue#intersection(IValue)
   */
  public IValue intersection(IValue other) {
    // An equal value returns this itself, not a copy.
    if (equals(other))
      return this;
    int mylen = length();
    int otherlen = other.length();
    int newlen = mylen;
    byte[] atemp = new byte[newlen];
    newlen = 0;
    for (int i = 0; i < mylen; i++) {
      for (int j = 0; j < otherlen; j++) {
        int v = m_Elems[i];
        // Keeps element i only if other contains it and i is that value's first position in this,
        // so duplicates collapse. Example: {1,1,2} intersected with {1,3} gives {1}.
        if (v == other.getInt(j) && indexOf(v) == i) {
          atemp[newlen++] = (byte)v;
          break;
        }
      }
    }
    // The array is trimmed only when some elements were dropped.
    if (newlen == atemp.length)
      return new VByte(atemp);
    byte[] res = new byte[newlen];
    for (int i = 0; i < newlen; i++)
      res[i] = atemp[i];
    return new VByte(res);
  }
  
  /**
   * @see IState#intersection(IState)
   */
  public void intersection(IState value) {
    // Bitwise AND of the flags in place. A missing array or a length mismatch throws.
    byte[] a1 = m_Elems, a2 = value.getByteArray();
    if (a2 == null || a2.length != a1.length)
      throw new RuntimeException("Incompatible types (" + this + " and " + value + ")");
    for (int i = 0; i < a2.length; i++)
      a1[i] &= a2[i];
  }
  
  /**
   * @see IState#combine(IState)
   */
  public void combine(IState value) {
    // Bitwise OR of the flags in place, under the same length check as intersection.
    byte[] a1 = m_Elems, a2 = value.getByteArray();
    if (a2 == null || a2.length != a1.length)
      throw new RuntimeException("Incompatible types (" + this + " and " + value + ")");
    for (int i = 0; i < a2.length; i++)
      a1[i] |= a2[i];
  }
  
  /**
   * @see IState#intersects(IState)
   */
  public boolean intersects(IState cellValue) {
    // There is no length check here, so cellValue's array must be at least as long as this one.
    int mylen = length();
    byte[] a1 = m_Elems, aCell = cellValue.getByteArray();
    for (int i = 0; i < mylen; i++) {
      if ((a1[i] & aCell[i]) != 0)
        return true;
    }
    return false;
  }
  
  public boolean subsetOf(IState other) {
    // Tests for a nonzero value, not the low bit used by isBound. Each nonzero entry here must
    // also be nonzero in other.
    int mylen = length();
    byte[] a1 = m_Elems, osv = other.getByteArray();
    for (int i = 0; i < mylen; i++) {
      if (a1[i] != 0 && osv[i] == 0)
        return false;
    }
    return true;
  }
  
  /**
   * @see IValue#without(IValue)
   */
  public IValue without(IValue arr) {
    // Removes every occurrence of any value found in arr and keeps the rest in order. Example:
    // {1,2,1,3} without {1} gives {2,3}. An empty arr returns this itself.
    if (arr.length() == 0)
      return this;
    byte[] anew = new byte[length()];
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
    if (iCnt == anew.length)
      return new VByte(anew);
    byte[] anew2 = new byte[iCnt];
    for (int i = 0; i < iCnt; i++)
      anew2[i] = anew[i];
    return new VByte(anew2);
  }
  
  /**
   * @see IValue#getIndices(IValue)
   */
  public int[] getIndices(IValue domain) {
    // The byte widens to int, so domain.indexOf(int) is the overload chosen. Result i is the
    // domain position of element i.
    int cnt = m_Elems.length;
    int[] indices = new int[cnt];
    for (int i = 0; i < cnt; i++)
      indices[i] = domain.indexOf(m_Elems[i]);
    return indices;
  }
  
  /**
   * @see Value#appendElem(StringBuffer, int)
   */
  protected void appendElem(StringBuffer b, int i) {
    b.append(m_Elems[i]);
  }
  
  public void readExternal(ObjectInput is) throws IOException {
    // Reads the length and then the bytes, in the same order writeExternal writes them.
    m_Elems = new byte[is.readInt()];
    for (int i = 0; i < m_Elems.length; i++)
      m_Elems[i] = is.readByte();
  }
  
  public void writeExternal(ObjectOutput os) throws IOException {
    os.writeInt(m_Elems.length);
    for (int i = 0; i < m_Elems.length; i++)
      os.writeByte(m_Elems[i]);
  }
}
