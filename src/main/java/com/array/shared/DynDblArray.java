/*
 * Keeps doubles in a growable primitive array, using the same count, expand and realloc scheme as
 * DynArray, but without shrinking and with fewer bounds checks. Lookup by value goes through
 * Dbl.eq, so a stored value matches within a rounding tolerance.
 */
package com.array.shared;

//##################################################
// Simple (unsorted) dynamic array of double
//
public class DynDblArray
{
    public DynDblArray(int iInitCnt)
    {
        m_aArray = new double[iInitCnt]; 
    }

    public void add(double val)
    {
        if (m_iCnt >= m_aArray.length)
        {
            expand(m_iCnt+1);
        }
        m_aArray[m_iCnt++] = val;
    }
    
    public void insert(double val, int idx)
    {
        // idx must not exceed the count; later values move up one slot and the count grows by one.
        if (m_iCnt >= m_aArray.length)
        {
            expand(m_iCnt+1);
        }
        for (int i = m_iCnt; i > idx; i--)
        {
            m_aArray[i] = m_aArray[i-1];
        }
        m_aArray[idx] = val;
        m_iCnt++;                        
    }
    
    public void set(double val, int idx)
    {
        if (idx >= m_aArray.length)
        {
            expand(idx);
        }
        m_aArray[idx] = val;
        if (idx >= m_iCnt)
        {
            m_iCnt = idx+1;
        }                
    }
    
    public final double get(int idx)
    {
        // Reads the backing array directly, so an index at or past length() but below capacity
        // returns a leftover value or 0 instead of failing.
        return m_aArray[idx];
    }

    public int findExact(double val)
    {
        for (int i = 0; i < m_iCnt; i++)
        {
            // Matches within the Dbl.eq tolerance, so searching for 0.3 finds a stored 0.1+0.2.
            if (Dbl.eq(m_aArray[i], val))
            {
                return i;
            }
        }
        return -1;
    }

    public boolean removeValue(double val)
    {
        int iIdx = findExact(val);
        if (iIdx < 0)
        {
            return false;
        }
        removeAt(iIdx);
        return true;
    }
    
    public double removeAt(int idx)
    {
        // No bounds check, so idx must be below length(); the vacated last slot is set to 0.
        m_iCnt--;
        double val = m_aArray[idx];
        for (; idx < m_iCnt; idx++)
        {
            m_aArray[idx] = m_aArray[idx+1];
        }
        m_aArray[idx] = 0;
        return val;
    }
    
    public void clear()
    {
        // Only resets the count; old values stay in the backing array until they are overwritten
        // or reallocated.
        m_iCnt = 0;
    }
    
    public int length()
    {
        return m_iCnt;
    }

    public void setLength(int iLength)
    {
        if (iLength == m_iCnt)
        {
            return;
        }
        
        // Shrinking only lowers the count and keeps capacity. Growing reallocates through expand,
        // which copies only the old count, so the new slots read 0.0.
        if (iLength < m_iCnt)
        {
            m_iCnt = iLength;
        }
        else
        {
            expand(iLength);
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
            s.append(m_aArray[i]);
        }
        return s;
    }
    
    private void expand(int iMinSize)
    {
        // Same growth rule as DynArray: the count plus max(count/10, 5), but at least iMinSize+1.
        // set(val, idx) relies on that +1 to make room for idx.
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
        double[] a = new double[iSize];
        System.arraycopy(m_aArray, 0, a, 0, m_iCnt);
        m_aArray = a;        
    }
    
    double[] m_aArray;
    int m_iCnt;
}
