/*
 * Growable byte list with a backing array and a count of used bytes, which may be smaller than the
 * array. add doubles capacity, with a minimum of 4. setAt and insertAt past the end extend the
 * count, leaving gap bytes at whatever the array held. attach shares the caller's array instead of
 * copying, and data returns the backing array itself.
 */
package com.syrofen.cortonaj3d.renderer.util;

public final class ByteArray implements Cloneable {

    private byte[] m_data;
    private int m_count;


    public ByteArray() {
        this(4);
    }

    public ByteArray(int capacity) {
        // A capacity below 1 is raised to 1, so doubling in add always produces a larger array.
        if (capacity < 1) capacity = 1;
        m_data = new byte[capacity];
        m_count = 0;
    }


    public ByteArray(byte[] items) {
        if (items != null && items.length > 0) {
            m_count = items.length;
            m_data = new byte[m_count];
            System.arraycopy(items, 0, m_data, 0, m_count);
        } else {
            m_data = new byte[1];
            m_count = 0;
        }
    }


    public ByteArray(ByteArray src) {
        m_count = src.m_count;
        // Copies only the used bytes, so the array is exactly full; an empty source gives a
        // zero-length array, which reserve later raises to 4.
        m_data = new byte[m_count];
        System.arraycopy(src.m_data, 0, m_data, 0, m_count);
    }


    public final void assign(ByteArray value) {
        assign(value.m_data, value.m_count);
    }

    public final void assign(byte[] value) {
        assign(value, value.length);
    }


    public final void assign(byte[] items, int count) {
        // Reallocates only when the array is too small; otherwise bytes past count keep their old
        // contents.
        if (count > m_data.length) {
            m_data = new byte[count];
        }
        m_count = count;
        System.arraycopy(items, 0, m_data, 0, count);
    }

    public final void assign(byte[] items, int from, int count) {
        // A negative count means copy to the end: items of length 10 with from 3 copies 7 bytes.
        if (count < 0) {
            count = items.length - from;
        }
        if (count > m_data.length) {
            m_data = new byte[count];
        }
        m_count = count;
        System.arraycopy(items, from, m_data, 0, count);
    }


    /**
     * Shares items without copying, so later writes through either reference show up in both.
     */
    public final void attach(byte[] items) {
        m_data = items;
        m_count = items.length;
    }

    public final void attach(byte[] items, int count) {
        m_data = items;
        m_count = count;
    }


    public final int size() {
        return m_count;
    }

    public final boolean isEmpty() {
        return m_count == 0;
    }

    public final byte[] data() {
        return m_data;
    }


    public final void add(byte item) {
        int size = m_data.length;
        if (m_count == size) {
            // With 4 of 4 slots used, the next add grows the array to 8.
            reserve(2 * size);    // should be at least 1
        }
        m_data[m_count++] = item;
    }

    public final byte popBack() {
        // Callers must ensure size() > 0; nothing is checked here.
        return m_data[--m_count];
    }


    public final void add(byte[] items) {
        int itemCount = items.length;
        int size = m_data.length;
        if (m_count + itemCount > size) {
            // Grows to the larger of the exact need and double the capacity: 3 used of 4 plus 6
            // new gives max(9, 8) = 9.
            reserve(Math.max(m_count + itemCount, 2 * size));
        }
        System.arraycopy(items, 0, m_data, m_count, itemCount);
        m_count += itemCount;
    }


    public final void setAt(int i, byte value) {
        // Writing at or past the end raises the count to i + 1, so setAt also appends; indexes
        // between the old count and i are not cleared.
        ensureCapacity(i + 1);
        m_data[i] = value;
    }

    public final void setAt(int i, byte[] value) {
        ensureCapacity(i + value.length);
        System.arraycopy(value, 0, m_data, i, value.length);
    }


    public final byte getAt(int i) {
        // Bounds come only from the array length, not from size().
        return m_data[i];
    }

    public final void getAt(int i, byte[] value) {
        System.arraycopy(m_data, i, value, 0, value.length);
    }


    public final void insertAt(int i, byte value) {
        // Inside the list the tail shifts right by one; at or past the end this behaves like
        // setAt.
        if (i < m_count) {
            vacuum(i, 1);
            m_data[i] = value;
        } else {
            setAt(i, value);
        }
    }

    public final void insertAt(int i, byte[] value) {
        if (i < m_count) {
            int count = value.length;
            vacuum(i, count);
            System.arraycopy(value, 0, m_data, i, count);
        } else {
            setAt(i, value);
        }
    }


    public final void removeAt(int i) {
        removeAt(i, 1);
    }

    public final void removeAt(int i, int count) {
        // An index at or past the count does nothing. Removing 2 at index 1 from 5 bytes moves
        // bytes 3 and 4 down to 1 and 2 and leaves count 3.
        if (i < m_count) {
            int j = i + count;
            // When the removed range reaches the end there is nothing to shift; only the count
            // shrinks.
            if (j < m_count) {
                System.arraycopy(m_data, j, m_data, i, m_count - j);
            }

            m_count -= count;
        }
    }


    public final void resize(int n) {
        if (n > m_data.length) {
            reserve(n);
        }
        m_count = n;
    }


    /**
     * Also shrinks storage back to 4 bytes if it is larger; flush keeps the storage for reuse.
     */
    public final void clear() {
        if (m_count != 0) {
            m_count = 0;
            if (m_data.length > 4) {
                m_data = new byte[4];
            }
        }
    }


    public final void flush() {
        m_count = 0;
    }


    public final byte[] toArray() {
        final byte[] data = new byte[m_count];
        System.arraycopy(m_data, 0, data, 0, m_count);
        return data;
    }


    public final void stringize(StringBuffer buffer) {
        // A single element prints bare, like 7, while any other count, zero included, prints in
        // brackets, like [1 2] or [].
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
            // super.clone copies the array reference, so it is replaced by a trimmed copy to keep
            // the two objects independent.
            ByteArray a = (ByteArray) super.clone();
            a.m_count = m_count;
            a.m_data = new byte[m_count];
            System.arraycopy(m_data, 0, a.m_data, 0, m_count);
            return a;
        }
        catch (Exception e) {
            return null;
        }
    }

    private void reserve(int newSize) { // NOT NEGATIVE
        if (newSize < 4) newSize = 4;
        final byte[] oldData = m_data;
        m_data = new byte[newSize];
        // Copies only the used bytes; the rest of the new array is zero.
        System.arraycopy(oldData, 0, m_data, 0, m_count);
    }

    private void vacuum(int from, int count) {
        int newCount = m_count + count;
        // When the array is too small, growing and shifting happen in one pass: the head keeps its
        // place and the tail moves to from + count.
        if (newCount > m_data.length) { // reserve & vacuum at once
            final byte[] oldData = m_data;
            m_data = new byte[Math.max(newCount, oldData.length*2)];
            System.arraycopy(oldData, 0, m_data, 0, from);
            System.arraycopy(oldData, from, m_data, from+count, m_count-from);
        }
        else {
            // System.arraycopy handles overlapping ranges, so shifting right within the same array
            // works.
            System.arraycopy(m_data, from, m_data, from+count, m_count-from);
        }
        m_count = newCount;
    }

    private void ensureCapacity(int newCount) {
        if (newCount > m_count) {
            // Grows to exactly newCount, or 4 if that is smaller, rather than doubling.
            if (newCount >= m_data.length)
                reserve(newCount);
            m_count = newCount;
        }
    }
}
