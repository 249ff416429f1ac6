package com.syrofen.cortonaj3d.core.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Container for storing objects indexed by zero--based integer value.<p>
 * Details:<br>
 *
 * - The container grows and shrinks as necessary automatically handling memory allocation.<br>
 * - Garants continuity of elements in container.<br>
 * <p>
 * - Doesn't copy objects contains referenced pointers / objects references to object values.<br>
 * <p>
 */
public final class ArrayT<T> implements Cloneable {

  /**
   * Construct empty array with initial capacity.
   */
  public ArrayT() {
    this(4);
  }

  /**
   * Construct empty array with initial capacity.
   */
  public ArrayT(int capacity) {
    if (capacity < 1) {
      capacity = 1;
    }
    // Capacity is at least 1 because add() doubles the length, and doubling a zero length would
    // never make room.
    m_data = new Object[capacity];
    m_count = 0;
  }

  /**
   * Constructor.
   */
  public ArrayT(T[] items) {
    // A null or empty source yields an empty array with capacity 1. Otherwise capacity equals the
    // source length exactly, so the next add() reallocates.
    if (items != null && items.length > 0) {
      m_count = items.length;
      m_data = new Object[m_count];
      System.arraycopy(items, 0, m_data, 0, m_count);
    } else {
      m_data = new Object[1];
      m_count = 0;
    }
  }

  /**
   * Copy constructor.
   * <p>
   * Note: will copy pointers/object values from src container.
   */
  public ArrayT(ArrayT src) {
    m_count = src.m_count;
    m_data = new Object[m_count];
    System.arraycopy(src.m_data, 0, m_data, 0, m_count);
  }

  /**
   * Assign all elements from param to internal collection.
   * <p>
   * Note: will copy object pointers from param to internal collection.
   */
  public void assign(ArrayT value) {
    // Slots past the new count that held old elements are nulled.
    final int count = value.m_count;
    if (count > m_data.length) {
      m_data = new Object[count];
    } else {
      // This loop only runs when the new count is smaller than the current one. It clears the
      // slots left past the new count.
      for (int i = count; i < m_count; ++i) {
        m_data[i] = null;
      }
    }
    m_count = count;
    System.arraycopy(value.m_data, 0, m_data, 0, count);
  }

  /**
   * This method fast swap content, this and d object contents will be swaped:<br>
   * -if you call this.swap(d), expected result will be:<br>
   * <ol>
   * <li>this collection will recieve all data from d collection</li>
   * <li>other collection will recieve all data from this collection</li>
   * </ol>
   */
  public void swap(ArrayT value) {
    // Only the references are exchanged. Nothing is copied and no allocation is made, so the cost
    // is constant whatever the sizes.
    final int count = value.m_count;
    final Object[] data = value.m_data;
    value.m_count = m_count;
    value.m_data = m_data;
    m_count = count;
    m_data = data;
  }

  /**
   * This method performs assign, but resize this array exactly to count.
   */
  public void assign(ArrayT value, int from, int count) {
    // A negative count means "from the given index to the end of value". For example, from = 3
    // with value.size() = 10 copies 7 elements.
    if (count < 0) {
      count = value.m_count - from;
      if (count < 0) {
        count = 0;
      }
    }
    if (count > m_data.length) {
      m_data = new Object[count];
    } else {
      for (int i = count; i < m_count; ++i) {
        m_data[i] = null;
      }
    }
    m_count = count;
    System.arraycopy(value.m_data, from, m_data, 0, count);
  }

  /**
   * Assign all elements from param to internal collection.<br>
   * Note: will copy object pointers from param to internal collection.
   */
  public void assign(T[] value) {
    assign(value, value.length);
  }

  /**
   * Assign all elements from param to internal collection.<br>
   * Note: will copy object pointers from param to internal collection.
   */
  public void assign(T[] items, int count) {
    assign(items, 0, count);
  }

  /**
   * Assign all elements from param to internal collection.<br>
   * Note: will copy object pointers from param to internal collection.
   */
  public void assign(T[] items, int from, int count) {
    // Reuses the current storage when it is large enough. A new array is allocated only when count
    // exceeds capacity.
    if (count > m_data.length) {
      m_data = new Object[count];
    } else {
      for (int i = count; i < m_count; ++i) {
        m_data[i] = null;
      }
    }
    m_count = count;
    System.arraycopy(items, from, m_data, 0, count);
  }

  /**
   * Return number of elements.
   */
  public int size() {
    return m_count;
  }

  /**
   * Return true if this array contents no any element.
   */
  public boolean isEmpty() {
    return m_count == 0;
  }

  /**
   * Will compare by operator == if value == null, otherwise by equals method.
   */
  public boolean contains(T value) {
    return indexOf(value) >= 0;
  }

  /**
   * Will compare by operator == if value == null, otherwise by equals method.
   */
  public int indexOf(T value) {
    if (value == null) {
      for (int i = 0; i < m_count; i++) {
        if (m_data[i] == null) {
          return i;
        }
      }
    } else {
      for (int i = 0; i < m_count; i++) {
        if (value.equals(m_data[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Insert element items in this array at index i.
   */
  public void insertAt(int i, T value) {
    // When i is at or past the end, nothing is shifted. setAt() extends the size to i + 1, and any
    // gap is left as null.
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
  public void insertAt(int i, T[] value) {
    // When i equals size() this takes the setAt() branch, which appends value at the end.
    if (i < m_count) {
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
  public T removeAt(int i) {
    // An index out of range returns null. So does an element that is stored as null.
    if (i >= 0 && i < m_count) {
      final T item = (T)m_data[i];
      if (i < m_count) {
        final int j = i + 1;
        if (j < m_count) {
          System.arraycopy(m_data, j, m_data, i, m_count - j);
        }
        m_data[--m_count] = null;
      }
      return item;
    }
    // no item to remove
    return null;
  }

  /**
   * Fast remove by index.
   *
   * @param index index of element to remove.
   */
  public boolean fastRemoveAt(final int index) {
    if (index < 0 || index >= m_count) {
      return false;
    }
    // The count is decremented first, so m_count - index is the number of elements after the
    // removed one.
    if (--m_count > index) {
      System.arraycopy(m_data, index + 1, m_data, index, m_count - index);
    }
    // The vacated last slot is nulled so the array keeps no reference to the removed object.
    m_data[m_count] = null;
    return true;
  }

  /**
   * Fast remove.
   */
  public boolean remove(T value) {
    // Removes only the first match. Matching uses the same null and equals() rules as indexOf().
    final int index = indexOf(value);
    if (index < 0) {
      return false;
    }
    if (--m_count > index) {
      System.arraycopy(m_data, index + 1, m_data, index, m_count - index);
    }
    m_data[m_count] = null;
    return true;
  }

  public Object[] toArray() {
    return Arrays.copyOf(m_data, m_count);
  }

  public <V> V[] toArray(V[] a) {
    // When a is too small, a new array of a's runtime type is returned and a is left untouched.
    if (a.length < m_count) {
      // Need narrow cast here
      return (V[]) Arrays.copyOf(m_data, m_count, a.getClass());
    }
    System.arraycopy(m_data, 0, a, 0, m_count);
    // As with Collection.toArray, the slot just after the last element is set to null to mark the
    // end.
    if (a.length > m_count) {
      a[m_count] = null;
    }
    return a;
  }

  public <V> V[] toArray(Class<V> itemClass) {
    final V[] copy = (V[])(Object[])Array.newInstance(itemClass, m_count);
    System.arraycopy(m_data, 0, copy, 0, m_count);
    return copy;
  }

  public <V> V[] toArray(Class<V> itemClass, int from, int count) {
    // A negative count means "from the given index to the end".
    if (count < 0) {
      count = m_count - from;
    }
    final V[] copy = (V[])(Object[])Array.newInstance(itemClass, count);
    System.arraycopy(m_data, from, copy, 0, count);
    return copy;
  }

  /**
   * Add item at the end of the array.
   * <p>
   * Note: will copy object pointers from param to internal collection.
   */
  public void add(T item) {
    final int size = m_data.length;
    // Capacity doubles when full, so a run of adds costs amortized constant time.
    if (m_count == size) {
      _reserve(2 * size);
    }
    m_data[m_count++] = (Object)item;
  }

  /**
   * Remove element from back, free element memory.
   */
  public T popBack() {
    // There is no any bound checks!
    T p = (T)m_data[--m_count];
    // Clears the slot so the popped object is not kept reachable by this array.
    m_data[m_count] = null;
    return p;
  }

  /**
   * Return last element in vector, without remove.
   */
  public T back() {
    return (T)m_data[m_count - 1];
  }

  /**
   * Insert all elements from param to this array at end of this array.<br>
   * Note: will copy object pointers from param to this collection.
   */
  public void add(T[] items) {
    final int itemCount = items.length;
    final int size = m_data.length;
    if (m_count + itemCount > size) {
      // Grows to whichever is larger: the exact space needed or double the capacity. For example,
      // capacity 4 holding 3 elements, plus 10 items, grows to 13.
      _reserve(Math.max(m_count + itemCount, 2 * size));
    }
    System.arraycopy(items, 0, m_data, m_count, itemCount);
    m_count += itemCount;
  }

  /**
   * Set item by index in array.
   * <p>
   * Note: will copy object pointer from param to this collection.
   */
  public void setAt(int i, T value) {
    // Writing past the end grows the size to i + 1. Any skipped slots stay null.
    ensureCapacity(i + 1);
    m_data[i] = value;
  }

  /**
   * Set value in array starting index i.<br>
   * Note: will copy object pointers from param to this collection.<br>
   * And call ensureCapacity(i + count);
   */
  public void setAt(int i, T[] value) {
    ensureCapacity(i + value.length);
    System.arraycopy(value, 0, m_data, i, value.length);
  }

  public T getAt(int i) {
    return (T)m_data[i];
  }

  public void getAt(int i, T[] value) {
    System.arraycopy(m_data, i, value, 0, value.length);
  }

  /**
   * Reserve collection memory capacity for n elements,<br>
   * not modify collection content,<br>
   * not modify collection size.
   */
  public void reserve(int n) {
    if (n > m_data.length) {
      _reserve(n);
    }
  }

  /**
   * Set array size.
   */
  public void resize(int n) {
    if (n > m_data.length) {
      _reserve(n);
    }
    // Growing the size exposes the slots up to n, which are null.
    // Shrinking the size nulls the slots beyond n.
    for (int i = n; i < m_count; ++i) {
      m_data[i] = null;
    }
    m_count = n;
  }

  /**
   * Clear array and shrink its capacity.
   */
  public void clear() {
    if (m_count == 0) {
      return;
    }
    // Large storage is discarded and replaced with capacity 4. Small storage is reused after
    // clearing its references.
    if (m_data.length > 4) {
      m_data = new Object[4];
    } else {
      for (int i = 0; i < m_count; i++) {
        m_data[i] = null; // release memory
      }
    }
    m_count = 0;
  }

  /**
   * Clear array without modifying its capacity.
   */
  public void flush() {
    for (int i = 0; i < m_count; i++) {
      m_data[i] = null; // release memory
    }
    m_count = 0;
  }

  //-----------------------------------------------------------------------
  //  Some of extended usable methods
  //-----------------------------------------------------------------------

  public Object clone() {
    try {
      ArrayT<T> v = (ArrayT<T>)super.clone();
      // The backing array is trimmed to the count, so the clone's capacity equals its size. The
      // elements themselves are shared, not copied.
      v.m_data = Arrays.copyOf(m_data, m_count);
      v.m_count = m_count;
      return v;
    } catch (Exception e) {
      return null;
    }
  }

  public void sort() {
    // Elements must be mutually Comparable. A null element makes this throw.
    Arrays.sort(m_data, 0, m_count);
  }

  public void sort(Comparator comparator) {
    Arrays.sort(m_data, 0, m_count, comparator);
  }

  //-----------------------------------------------------------------------
  //  Implementation
  //-----------------------------------------------------------------------

  /**
   * Reallocate storage to newSize elements (at least 4), keeping current elements.
   */
  private void _reserve(int newSize) {
    // A minimum of 4 keeps small arrays from reallocating on every add.
    if (newSize < 4) {
      // not less 4
      newSize = 4;
    }
    Object[] oldData = m_data;
    m_data = new Object[newSize];
    System.arraycopy(oldData, 0, m_data, 0, m_count);
  }

  /**
   * empties space for count values starting at index from
   */
  private void vacuum(int from, int count) {
    final int newCount = m_count + count;
    if (newCount > m_data.length) {
      Object[] oldData = m_data;
      // When reallocating, the head and tail are copied separately into the new storage, leaving a
      // gap of count slots at from.
      m_data = new Object[Math.max(newCount, oldData.length * 2)];
      System.arraycopy(oldData, 0, m_data, 0, from);
      System.arraycopy(oldData, from, m_data, from + count, m_count - from);
    } else {
      // System.arraycopy handles overlapping ranges as if through a temporary copy, so shifting
      // right in place is correct.
      System.arraycopy(m_data, from, m_data, from + count, m_count - from);
    }
    m_count = newCount;
  }

  /**
   * ensures array capacity, but not reserve any extra memory for extra capacity.
   */
  private void ensureCapacity(int newCount) {
    if (newCount > m_count) {
      // Growth here is exact (at least 4) with no doubling. Repeated setAt() calls just past the
      // end therefore reallocate each time once past 4.
      if (newCount >= m_data.length) {
        _reserve(newCount);
      }
      m_count = newCount;
    }
  }

  //-----------------------------------------------------------------------

  private transient Object[] m_data;
  private int m_count;
}
