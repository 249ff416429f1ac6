/*
 * Holds a fixed two-element boolean value packed into one byte, with element 0 in bits 0-1 and
 * element 1 in bits 2-3. Every getter shifts by index*2 and masks with 3, while append, set and
 * the set operations throw, so the value can only come from the byte-array constructor or
 * readExternal.
 */
package com.array.runtime.models.base;

import com.array.runtime.IValue;
import com.array.shared.Dbl;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class VBool extends Value {
  static final long serialVersionUID = 1L;
  
  private byte m_iBit;
  
  /**
   * Constructor for VBool.
   */
  public VBool() {
    super();
  }
  
  /**
   * Packs the two low bit pairs of bits[0] and bits[1] into one byte.
   */
  public VBool(byte[] bits) {
    // Only the low two bits of each input byte are kept, for example bits {1,1} pack to 1|(1<<2) =
    // 5 and bits {1,0} pack to 1.
    m_iBit = (byte)((bits[0]&3)|((bits[1]&3)<<2));
  }
  
  public IValue append(IValue other) {
    throw new RuntimeException("Cannot append to booleans");
  }
  
  /**
   * @see Value#set(IValue, int, int)
   */
  public void set(IValue src, int srcindex, int index) {
    throw new RuntimeException("Cannot append to booleans");
  }
  
  /**
   * @see Value#length()
   */
  public int length() {
    return 2;
  }
  
  /**
   * @see Value#equals(IValue)
   */
  public boolean equals(IValue value) {
    // Rebuilds a packed byte from the other value's first two ints and compares it with the stored
    // byte, so only indices 0 and 1 of the other value are read.
    return m_iBit==(byte)((value.getInt(0)) | ((value.getInt(1))<<2));
  }
  
  /**
   * @see Value#indexOf(String)
   */
  public int indexOf(String val) {
    return -1;
  }
  
  /**
   * Acts as the domain {0,1} whatever bits are stored: 0 maps to index 0, 1 to index 1, anything
   * else to -1.
   */
  public int indexOf(double val) {
    if (Dbl.eq(val,0))
      return 0;
    else if (Dbl.eq(val,1))
      return 1;
    else
      return -1;
  }
  
  /**
   * @see Value#indexOf(int)
   */
  public int indexOf(int val) {
    if (val==0)
      return 0;
    else if (val==1)
      return 1;
    else
      return -1;
  }
  
  /**
   * @see Value#getDouble(int)
   */
  public double getDouble(int index) {
    // For m_iBit = 5, index 1 shifts by 2 and gives (5>>2)&3 = 1.
    return (m_iBit>>(index<<1))&3;
  }
  
  /**
   * @see Value#getInt(int)
   */
  public int getInt(int index) {
    return (m_iBit>>(index<<1))&3;
  }
  
  public String getString(int index) {
    return String.valueOf((m_iBit>>(index<<1))&3);
  }
  
  /**
   * @see Value#createSame(int)
   */
  public IValue createSame(int iCnt) {
    // iCnt is ignored; the result is a new VBool whose packed byte is 0.
    return new VBool();
  }
  
  /**
   * @see Value#intersection(IValue)
   */
  public IValue intersection(IValue other) {
    throw new RuntimeException("Cannot realloc booleans");
  }
  
  public boolean intersects(IValue other) {
    throw new RuntimeException("Cannot realloc booleans");
  }
  
  public IValue without(IValue arr) {
    throw new RuntimeException("Cannot realloc booleans");
  }
    
  public int[] getIndices(IValue domain) {
    throw new RuntimeException("Cannot realloc booleans");
  }
  
  /**
   * @see com.array.runtime.models.base.Value#appendElem(StringBuffer, int)
   */
  protected void appendElem(StringBuffer b, int i) {
    b.append(getString(i));
  }
  
  public void readExternal(ObjectInput is) throws IOException {
    // One byte is read, matching the single byte that writeExternal writes.
    m_iBit = is.readByte();
  }
  
  public void writeExternal(ObjectOutput os) throws IOException {
    os.writeByte(m_iBit);
  }
}
