package com.array.shared;

/**
 * Growable int list: m_iCnt elements are live, the backing array may be longer. The shrink factor
 * 0 disables shrinking.
 */
public class DynIntArray
{
    // ----------- member variables
    int []m_aArray;
    int    m_iCnt;
    float  m_fShrinkFactor = 0;

    public DynIntArray(int iInitCnt)
    {
        m_aArray = new int[iInitCnt];
    }

    public DynIntArray(int iInitCnt,float fShrinkFactor)
    {
        m_aArray = new int[iInitCnt];
        m_fShrinkFactor = fShrinkFactor;
    }

    /**
     * Grows by max(5, count/10) slots, so a 100-element list grows to 110.
     */
    public void add(int n)
    {
        if(m_iCnt >= m_aArray.length)
            expand(m_iCnt+1);
        m_aArray[m_iCnt++] = n;
    }

    /**
     * idx must be in 0..count; elements from idx on move up one slot.
     */
    public void insert(int n,int idx)
    {
        if(m_iCnt >= m_aArray.length)
            expand(m_iCnt+1);
        for(int i=m_iCnt;i>idx;i--)
            m_aArray[i] = m_aArray[i-1];     // copy greater values
        m_aArray[idx] = n;
        m_iCnt++;
    }

    /**
     * Setting past the end extends the count, and the skipped slots read as whatever the backing
     * array holds.
     */
    public void set(int n,int idx)
    {
        if(idx >= m_aArray.length)
            expand(idx);
        m_aArray[idx] = n;
        if(idx >= m_iCnt)
            m_iCnt = idx+1;
    }

    final public int get(int idx)
    {
        return m_aArray[idx];
    }

    public int findExact(int val)
    {
        for(int i=0;i<m_iCnt;i++)
            if(m_aArray[i] == val)
                return i;
        return -1;
    }

        /// <returns> true if the element is removed, false if element not found</returns>
    public boolean removeValue(int n)
    {
        int iIdx = findExact(n);
        if(iIdx < 0)
            return false;
        removeAt(iIdx);
        return true;
    }

    /// <param name="idx">- 0-based index</param>
    public int removeAt(int idx)
    {
        int val;
        m_iCnt--;
        val = m_aArray[idx];
        for(;idx<m_iCnt;idx++)
            m_aArray[idx] = m_aArray[idx+1];
        m_aArray[idx] = 0;
        shrink(m_iCnt);
        return val;
    }

    public void clear()
    {
        m_iCnt = 0;
        shrink(m_iCnt);
    }

    /// <returns> number of elements currently in list</returns>
    public int length() 
    { return(m_iCnt);}

    /// <param name="iLength"> the desired length of the array</param>
    public void setLength(int iLength)
    {
        if(iLength == m_iCnt)
            return;
        if(iLength < m_iCnt)
        {
            m_iCnt = iLength;
            if(m_iCnt < m_fShrinkFactor * m_aArray.length)
                shrink(m_iCnt);
        }
        else
        {
            expand(iLength);
            m_iCnt = iLength;
        }
    }

    /// <summary> uses ',' separator </summary>
    public String toString()
    {
        return(toString(','));
    }

    /// <param name="iMinSize">- minimum desired size of array</param>
    private void shrink(int iMinSize)
    {
        if(m_fShrinkFactor == 0 || iMinSize >= m_fShrinkFactor * m_aArray.length)
            return;
        iMinSize += 5;
        if(iMinSize < m_aArray.length)
            realloc(iMinSize);
    }

    /// <summary>  increase the size of the array, creating a new underlying array </summary>
    /// <param name="iMinSize">- minimum desired size of array</param>
    private void expand(int iMinSize)
    {
        int iAdd = m_iCnt/10;
        if(iAdd < 5)
            iAdd = 5;
        int iSize = m_iCnt + iAdd;
        if(iSize < ++iMinSize)
            iSize = iMinSize;
        realloc(iSize);
    }

    /// <param name="iSize"> - desired size of array</param>
    private void realloc(int iSize)
    {
        int []newArray = new int[iSize];
        System.arraycopy(m_aArray,0,newArray,0,m_iCnt);
        m_aArray = newArray;
    }
    
    public String toString(char cSeparator)
    {
        StringBuffer s = new StringBuffer();
        return(toBuffer(s,cSeparator).toString());
    }

    public StringBuffer toBuffer(StringBuffer s,char cSeparator)
    {
        for(int i=0;i<m_iCnt;i++)
        {
            if(i != 0)
                s.append(cSeparator);
            s.append(m_aArray[i]);
        }
        return(s);
    }

} // end of class DynIntArray
