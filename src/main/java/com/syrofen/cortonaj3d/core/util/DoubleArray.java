package com.syrofen.cortonaj3d.core.util;

public final class DoubleArray implements Cloneable {

  /**
   * Construct empty array with initial capacity.
   */
  public DoubleArray() {
    this(4);
  }

  /**
   * Construct empty array with initial capacity.
   */
  public DoubleArray(int capacity) {
    if (capacity < 1) {
      capacity = 1;
    }
    m_data = new double[capacity];
    m_count = 0;
  }

  /**
   * Constructor.
   */
  public DoubleArray(double[] items) {
    if (items != null && items.length > 0) {
      m_count = items.length;
      m_data = new double[m_count];
      System.arraycopy(items, 0, m_data, 0, m_count);
    } else {
      // A null or empty input gives capacity 1, so the doubling in add() still works.
      m_data = new double[1];
      m_count = 0;
    }
  }

  /**
   * Copy constructor.
   * <p>
   * Note: will copy values from src container.
   */
  public DoubleArray(DoubleArray src) {
    m_count = src.m_count;
    m_data = new double[m_count];
    System.arraycopy(src.m_data, 0, m_data, 0, m_count);
  }

  /**
   * Assign all elements from param to internal collection.
   */
  public final void assign(DoubleArray value) {
    assign(value.m_data, value.m_count);
  }

  public final void assign(double[] value) {
    assign(value, value.length);
  }

  /**
   * Capacity is never reduced here. New storage is allocated only when count exceeds the current
   * length.
   */
  public final void assign(double[] items, int count) {
    if (count > m_data.length) {
      m_data = new double[count];
    }
    m_count = count;
    System.arraycopy(items, 0, m_data, 0, count);
  }

  public final void assign(double[] items, int from, int count) {
    if (count > m_data.length) {
      m_data = new double[count];
    }
    m_count = count;
    System.arraycopy(items, from, m_data, 0, count);
  }

  public final int size() {
    return m_count;
  }

  /**
   * Returns the backing array; only the first size() elements are valid.
   */
  public final double[] data() {
    // This is live storage. Writes through it are visible in this array, and it becomes stale
    // after any reallocation.
    return m_data;
  }

  /**
   * Add item at the end of the array.
   */
  public final void add(double item) {
    final int size = m_data.length;
    if (m_count == size) {
      reserve(2 * size);
    }
    m_data[m_count++] = item;
  }

  /**
   * Remove element from back.
   */
  public final double popBack() {
    // There is no bounds check. On an empty array the count goes negative and the access throws.
    return m_data[--m_count];
  }

  /**
   * Insert all elements from param to this array at end of this array.<br>
   */
  public final void add(double[] items) {
    final int itemCount = items.length;
    final int size = m_data.length;
    if (m_count + itemCount > size) {
      // Grows to whichever is larger: the exact space needed or double the capacity.
      reserve(Math.max(m_count + itemCount, 2 * size));
    }
    System.arraycopy(items, 0, m_data, m_count, itemCount);
    m_count += itemCount;
  }

  /**
   * Set item by index in array.
   */
  public final void setAt(int i, double value) {
    ensureCapacity(i + 1);
    m_data[i] = value;
  }

  /**
   * Set value in array starting index i.
   */
  public final void setAt(int i, double[] value) {
    ensureCapacity(i + value.length);
    System.arraycopy(value, 0, m_data, i, value.length);
  }

  public final double getAt(int i) {
    return m_data[i];
  }

  public final void getAt(int i, double[] value) {
    System.arraycopy(m_data, i, value, 0, value.length);
  }

  /**
   * Insert element items in this array at index i.
   */
  public final void insertAt(int i, double value) {
    if (i < m_count) {
      vacuum(i, 1);
      m_data[i] = value;
    } else {
      setAt(i, value);
    }
  }

  /**
   * Insert value in this array at index i.
   */
  public final void insertAt(int i, double[] value) {
    // Unlike insertAt(int, double), i equal to size() goes through vacuum(), which appends after
    // the last element.
    if (i <= m_count) {
      int count = value.length;
      vacuum(i, count);
      System.arraycopy(value, 0, m_data, i, count);
    } else {
      setAt(i, value);
    }
  }

  /**
   * Remove element at index i and move all values after it.
   */
  public final void removeAt(int i) {
    removeAt(i, 1);
  }

  public final void removeAt(int i, int count) {
    // There is no clamp. A count reaching past the end drives m_count below i, possibly negative.
    if (i < m_count) {
      final int j = i + count;
      if (j < m_count) {
        System.arraycopy(m_data, j, m_data, i, m_count - j);
      }
      m_count -= count;
    }
  }

  /**
   * Set array size.
   */
  public final void resize(int n) {
    if (n > m_data.length) {
      reserve(n);
    }
    // Growing exposes slots that may still hold values from earlier content. They are not zeroed.
    m_count = n;
  }

  /**
   * Clear array and shrink its capacity.
   */
  public final void clear() {
    if (m_count == 0) {
      return;
    }

    m_count = 0;
    // Storage larger than 4 is dropped and replaced with capacity 4. Smaller storage is kept.
    if (m_data.length > 4) {
      m_data = new double[4];
    }
  }

  /**
   * Clear array without modifying its capacity.
   */
  public final void flush() {
    m_count = 0;
  }

  public final double[] toArray() {
    final double[] data = new double[m_count];
    System.arraycopy(m_data, 0, data, 0, m_count);
    return data;
  }

  //-----------------------------------------------------------------------
  //  Some of extended usable methods
  //-----------------------------------------------------------------------

  public final void stringize(StringBuffer buffer) {
    // A single value is written without brackets. For example, [1.0 2.0] for two values, but just
    // 1.0 for one.
    if (m_count != 1) {
      buffer.append('[');
    }
    for (int i = 0; i < m_count; i++) {
      if (i > 0) {
        buffer.append(' ');
      }
      buffer.append(m_data[i]);
    }
    if (m_count != 1) {
      buffer.append(']');
    }
  }

  public Object clone() {
    try {
      final DoubleArray a = (DoubleArray)super.clone();
      a.m_count = m_count;
      // The clone gets its own storage of exactly size() length, so later changes to either array
      // are independent.
      a.m_data = new double[m_count];
      System.arraycopy(m_data, 0, a.m_data, 0, m_count);
      return a;
    } catch (Exception e) {
      return null;
    }
  }

  //-----------------------------------------------------------------------
  //  Implementation
  //-----------------------------------------------------------------------

  /**
   * Reallocate storage to newSize elements (at least 4), keeping current elements.
   */
  private void reserve(int newSize) {
    // The capacity floor of 4 limits reallocations for tiny arrays.
    if (newSize < 4) {
      // not less 4
      newSize = 4;
    }
    double[] oldData = m_data;
    m_data = new double[newSize];
    System.arraycopy(oldData, 0, m_data, 0, m_count);
  }

  /**
   * empties space for count values starting at index from
   */
  private void vacuum(int from, int count) {
    final int newCount = m_count + count;
    if (newCount > m_data.length) {
      double[] oldData = m_data;
      // Growth is at least double, so repeated inserts cost amortized constant time.
      m_data = new double[Math.max(newCount, oldData.length * 2)];
      System.arraycopy(oldData, 0, m_data, 0, from);
      System.arraycopy(oldData, from, m_data, from + count, m_count - from);
    } else {
      System.arraycopy(m_data, from, m_data, from + count, m_count - from);
    }
    m_count = newCount;
  }

  /**
   * ensures array capacity, but not reserve any extra memory for extra capacity.
   */
  private void ensureCapacity(int newCount) {
    if (newCount > m_count) {
      // Growth is exact, with no doubling. Values left in slots from m_count up to newCount remain
      // visible.
      if (newCount >= m_data.length) {
        reserve(newCount);
      }
      m_count = newCount;
    }
  }

  //-----------------------------------------------------------------------

  private double[] m_data;
  private int m_count;
}
