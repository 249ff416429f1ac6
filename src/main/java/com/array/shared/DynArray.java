/*
 * Holds objects in a growable backing array, with m_iCnt counting the used prefix and
 * m_aArray.length giving the capacity. Insertions and removals shift later elements by one slot.
 * Growth and shrinking both end in realloc, which copies the first m_iCnt slots into a fresh
 * array. Shrinking after removals happens only when a shrink factor is given, because the default
 * factor of 0 is never larger than the count.
 */
package com.array.shared;

//##################################################
// Simple (unsorted) dynamic array of Object
//
public class DynArray
{
    public DynArray(int iInitCnt)
    {
        m_aArray = new Object[iInitCnt]; 
    }

    /**
     * The factor is a fraction of capacity: with 0.25 and capacity 100, dropping to 24 elements
     * reallocates to 29 slots.
     */
    public DynArray(int iInitCnt, float fShrinkFactor)
    {
        m_aArray = new Object[iInitCnt]; 
        m_fShrinkFactor = fShrinkFactor;
    }
    
    public void add(Object obj)
    {
        if (m_iCnt >= m_aArray.length)
        {
            expand(m_iCnt+1);
        }
        m_aArray[m_iCnt++] = obj;
    }
    
    public void insert(Object obj, int idx)
    {
        // An index at or past the count places obj there and sets the count to idx+1 without
        // shifting, and the slots in between keep whatever the backing array held. A smaller index
        // first shifts idx..count-1 up one slot.
        if (idx >= m_iCnt)
        {
            if (idx >= m_aArray.length)
            {
                expand(idx+1);
            }
            m_iCnt = idx+1;
        }
        else
        {
            if (m_iCnt >= m_aArray.length)
            {
                expand(m_iCnt+1);
            }
            for (int i = m_iCnt; i > idx; i--)
            {
                m_aArray[i] = m_aArray[i-1];
            }
            m_iCnt++;                        
        }            
        m_aArray[idx] = obj;
    }
    
    public void set(Object obj, int idx)
    {
        if (idx >= m_aArray.length)
        {
            // expand grows to at least idx+1 slots, because it adds one to its argument.
            expand(idx);
        }
        m_aArray[idx] = obj;
        if (idx >= m_iCnt)
        {
            m_iCnt = idx+1;
        }                
    }
    
    public final Object get(int idx)
    {
        if (idx >= m_iCnt)
        {
            throw new RuntimeException("Attempt to get element " + idx + " from a " + m_iCnt + " element array!");
        }
        return m_aArray[idx];
    }

    public int findExact(Object obj)
    {
        for (int i = 0; i < m_iCnt; i++)
        {
            if (m_aArray[i] == obj)
            {
                return i;
            }
        }
        return -1;
    }

    public int findEqual(Object obj)
    {
        for (int i = 0; i < m_iCnt; i++)
        {
            // Uses the stored element's equals, unlike findExact and remove(Object), which compare
            // identity.
            if (m_aArray[i].equals(obj))
            {
                return i;
            }
        }
        return -1;
    }
    
    public boolean remove(Object obj)
    {
        int iObj = findExact(obj);
        if (iObj < 0)
        {
            return false;
        }
        remove(iObj);
        return true;
    }
    
    public Object remove(int idx)
    {
        if (idx >= m_iCnt)
        {
            throw new RuntimeException("Attempt to remove element " + idx + " from a " + m_iCnt + " element array!");
        }
        m_iCnt--;
        Object obj = m_aArray[idx];
        // The loop leaves idx on the old last slot, which is then cleared.
        for (; idx < m_iCnt; idx++)
        {
            m_aArray[idx] = m_aArray[idx+1];
        }
        m_aArray[idx] = null; // So that the GC can do some work
        
        if (m_iCnt < m_fShrinkFactor*m_aArray.length)
        {
            shrink(m_iCnt);
        }
        return obj;
    }
    
    public void clear()
    {
        for (int i = 0; i < m_iCnt; i++)
        {
            m_aArray[i] = null;  // So that the GC can do some work
        }
        m_iCnt = 0;  // The array may not be smaller but this is released
    }
    
    public void reset()
    {
        // Unlike clear, this leaves the references in the backing array; they show in
        // internalArray and reappear in gaps left by set or insert past the count.
        m_iCnt = 0;
    }
    
    public int length()
    {
        return m_iCnt;
    }
    
    public boolean isEmpty()
    {
        return m_iCnt == 0;
    }

    public void setLength(int iLength, boolean bNull)
    {
        if (iLength == m_iCnt)
        {
            return;
        }
        
        // Shrinking nulls the dropped slots only when bNull is true and may reduce capacity.
        // Growing always reallocates through expand, which copies only the old count, so the new
        // slots read as null.
        if (iLength < m_iCnt)
        {
            if (bNull)
            {
                for (int i = iLength; i < m_iCnt; i++)
                {
                    m_aArray[i] = null;  // So that the GC can do some work
                }
            }
            m_iCnt = iLength;
            if (m_iCnt < m_fShrinkFactor*m_aArray.length)
            {
                shrink(m_iCnt);
            }
        }
        else
        {
            expand(iLength);
            if (bNull)
            {
                for (int i = m_iCnt; i < iLength; i++)
                {
                    m_aArray[i] = null;
                }
            }
            m_iCnt = iLength;
        }
    }

    @Override
    public String toString()
    {
        return toString(',');
    }
    
    public String toString(char cSeparator)
    {
        StringBuffer s = new StringBuffer();
        return toBuffer(s, cSeparator).toString();
    }
    
    public StringBuffer toBuffer(StringBuffer s, char cSeparator)
    {        
        for (int i = 0; i < m_iCnt; i++)
        {
            if (i != 0)
            {
                s.append(cSeparator);
            }
            // A null element appends as "null".
            s.append(m_aArray[i]);
        }
        return s;
    }
    
    private void shrink(int iMinSize)
    {
        // Keeps five spare slots above iMinSize and reallocates only if that is below the current
        // capacity.
        iMinSize+=5;
        if (iMinSize < m_aArray.length)
        {
            realloc(iMinSize);
        }
    }
    
    private void expand(int iMinSize)
    {
        // New capacity is the count plus a tenth of it, at least 5, raised to iMinSize+1 if that
        // is larger: with 20 elements expand(21) gives 25, and with 100 elements it gives 110.
        int iAdd = m_iCnt/10;
        if (iAdd < 5)
        {
            iAdd = 5;
        }        
        int iSize = m_iCnt + iAdd;
        if (iSize < ++iMinSize)
        {
            iSize = iMinSize;
        }
        realloc(iSize);        
    }
    
    private void realloc(int iSize)
    {
        Object[] a = new Object[iSize];
        System.arraycopy(m_aArray, 0, a, 0, m_iCnt);
        m_aArray = a;        
    }
    
    public Object[] internalArray()
    {
        // Returns the backing array itself. Only the first length() entries are in use, and any
        // expand or shrink replaces the array, so a held reference stops reflecting later changes.
        return m_aArray;
    }
    
    Object[] m_aArray;
    int m_iCnt;
    float m_fShrinkFactor;
}
