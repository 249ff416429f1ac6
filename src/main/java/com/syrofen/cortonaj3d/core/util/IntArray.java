/*
 * A growable int list backed by one array. Only the first `m_count` slots are live, and the array
 * length is the capacity. Growth goes through `reserve`, which doubles and never goes below 4.
 * `flush` keeps the buffer while `clear` shrinks it. Indexed writes past the end extend the size
 * instead of failing. `attach` and `data` expose or adopt the backing array directly, so changes
 * made through either side are visible to the other.
 */
package com.syrofen.cortonaj3d.core.util;

/** 
 * Resizable int array, similar to ArrayList, Vector, Stack. 
 * Includes 'flush' method - clears array without deallocating memory. 
 */
public final class IntArray implements Cloneable
{
    private int[] m_data;
    private int m_count;

    public IntArray()
    {
        this(4);
    }

    public IntArray(int capacity)
    {
        if (capacity < 1)
            capacity = 1;
        m_data = new int[capacity];
        m_count = 0;
    }

    public IntArray(int[] items)
    {
        if (items != null && items.length > 0)
        {
            m_count = items.length;
            m_data = new int[m_count];
            System.arraycopy(items, 0, m_data, 0, m_count);
        }
        else
        {
            m_data = new int[1];
            m_count = 0;
        }
    }

    public IntArray(IntArray src)
    {
        m_count = src.m_count;
        // Allocates exactly the live count. An empty source yields a zero-length buffer, which the
        // first `add` grows to 4 through `reserve`'s minimum.
        m_data = new int[m_count];
        System.arraycopy(src.m_data, 0, m_data, 0, m_count);
    }

    public final void assign(IntArray value)
    {
        assign(value.m_data, value.m_count);
    }

    public final void assign(int[] value)
    {
        assign(value, value.length);
    }

    public final void assign(int[] items, int count)
    {
        // Reuses the current buffer when it is big enough, so earlier contents beyond count stay
        // in place but are no longer live.
        if (count > m_data.length)
            m_data = new int[count];
        m_count = count;
        System.arraycopy(items, 0, m_data, 0, count);
    }

    public final void assign(int[] items, int from, int count)
    {
        // A negative count means "everything from `from` to the end of items".
        if (count < 0)
            count = items.length - from;
        if (count > m_data.length)
            m_data = new int[count];
        m_count = count;
        System.arraycopy(items, from, m_data, 0, count);
    }

    public final void attach(int[] items)
    {
        // Adopts the caller's array without copying, so later writes go into that array until a
        // reallocation replaces it.
        m_data = items;
        m_count = items.length;
    }

    public final void attach(int[] items, int count)
    {
        m_data = items;
        m_count = count;
    }

    public final int size()
    {
        return m_count;
    }

    public final boolean isEmpty()
    {
        return m_count == 0;
    }

    public final int[] data()
    {
        // The returned array is the live buffer. Its length is the capacity, not `size()`.
        return m_data;
    }

    public final void add(int item)
    {
        int size = m_data.length;
        // Doubling keeps repeated appends amortised constant time.
        if (m_count == size)
            reserve(2 * size);
        m_data[m_count++] = item;
    }

    public final int popBack()
    {
        return m_data[--m_count];
    }

    public final void add(int[] items)
    {
        int itemCount = items.length;
        int size = m_data.length;
        if (m_count + itemCount > size)
            reserve(Math.max(m_count + itemCount, 2 * size));
        System.arraycopy(items, 0, m_data, m_count, itemCount);
        m_count += itemCount;
    }

    public final void setAt(int i, int value)
    {
        // Extends the size to i+1 if needed. Slots between the old size and i keep whatever the
        // buffer held, which is zero for freshly allocated storage.
        ensureCapacity(i + 1);
        m_data[i] = value;
    }

    public final void setAt(int i, int[] value)
    {
        ensureCapacity(i + value.length);
        System.arraycopy(value, 0, m_data, i, value.length);
    }

    public final int getAt(int i)
    {
        return m_data[i];
    }

    public final void getAt(int i, int[] value)
    {
        System.arraycopy(m_data, i, value, 0, value.length);
    }

    public final void insertAt(int i, int value)
    {
        // Inside the live range the tail shifts right. At or past the end this acts as `setAt` and
        // pads instead of shifting.
        if (i < m_count)
        {
            // Example: [1,2,3] with insertAt(1, 9) moves 2 and 3 up one slot, giving [1,9,2,3].
            vacuum(i, 1);
            m_data[i] = value;
        }
        else
            setAt(i, value);
    }

    public final void insertAt(int i, int[] value)
    {
        if (i < m_count)
        {
            int count = value.length;
            vacuum(i, count);
            System.arraycopy(value, 0, m_data, i, count);
        }
        else
            setAt(i, value);
    }

    public final void removeAt(int i)
    {
        removeAt(i, 1);
    }

    public final void removeAt(int i, int count)
    {
        if (i < m_count)
        {
            int j = i + count;
            // Shifts the tail left over the removed range. When the range reaches the end, only
            // the count drops.
            if (j < m_count)
                System.arraycopy(m_data, j, m_data, i, m_count - j);
            m_count -= count;
        }
    }

    public final void resize(int n)
    {
        if (n > m_data.length)
            reserve(n);
        // Slots exposed by growing are not cleared.
        m_count = n;
    }

    public final void clear()
    {
        if (m_count != 0)
        {
            m_count = 0;
            // Releases large buffers but keeps a 4-slot one, so later adds need no immediate
            // reallocation.
            if (m_data.length > 4)
                m_data = new int[4];
        }
    }

    public final void flush()
    {
        m_count = 0;
    }

    public final int[] toArray()
    {
        int[] data = new int[m_count];
        System.arraycopy(m_data, 0, data, 0, m_count);
        return data;
    }

    public final void stringize(StringBuffer buffer)
    {
        // A single element is written bare, e.g. "5". Other counts are bracketed and space
        // separated, e.g. "[1 2 3]" or "[]".
        if (m_count != 1)
            buffer.append('[');

        for (int i = 0; i < m_count; i++)
        {
            if (i > 0)
                buffer.append(' ');
            buffer.append(m_data[i]);
        }

        if (m_count != 1)
            buffer.append(']');
    }

    public Object clone()
    {
        try
        {
            IntArray a = (IntArray)super.clone();
            a.m_count = m_count;
            // The clone gets a buffer sized to the live count, so its spare capacity is dropped.
            a.m_data = new int[m_count];
            System.arraycopy(m_data, 0, a.m_data, 0, m_count);
            return a;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private void reserve(int newSize)
    {
        // The minimum of 4 also covers the 2·0 = 0 request from a zero-length buffer.
        if (newSize < 4)
            newSize = 4;
        int[] oldData = m_data;
        m_data = new int[newSize];
        System.arraycopy(oldData, 0, m_data, 0, m_count);
    }

    private void vacuum(int from, int count)
    {
        int newCount = m_count + count;
        if (newCount > m_data.length)
        {
            int[] oldData = m_data;
            // When growing, the head and tail are copied straight into their final places. This
            // avoids a second pass to open the gap.
            m_data = new int[Math.max(newCount, oldData.length * 2)];
            System.arraycopy(oldData, 0, m_data, 0, from);
            System.arraycopy(oldData, from, m_data, from + count, m_count - from);
        }
        else
            System.arraycopy(m_data, from, m_data, from + count, m_count - from);
        m_count = newCount;
    }

    private void ensureCapacity(int newCount)
    {
        if (newCount > m_count)
        {
            if (newCount >= m_data.length)
                reserve(newCount);
            m_count = newCount;
        }
    }

}
