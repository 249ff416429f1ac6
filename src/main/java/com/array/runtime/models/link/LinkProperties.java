/*
 * Presents two property sets as one for a linked model. Plain properties are read from the first
 * set, then the second, and are written only to the first. Per-variable and per-element calls
 * translate a linked variable index through the shared variable map. Indices below the offset go
 * to the first set, and the rest go to the second, shifted down.
 */
package com.array.runtime.models.link;

import com.array.runtime.IProperties;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements a linked properties, linked to two already existing properties
 * for two models.
 *
 */
public class LinkProperties implements IProperties {
    private IProperties m_P1;
    private IProperties m_P2;
    private int m_iP2VarOffset;
    private int[] m_aVarMap;

    public LinkProperties(IProperties p1, IProperties p2, int[] aVarMap, int iP2VarOffset) {
        // Null sets are replaced here so that no later call needs a null check.
        if(p1==null) p1 = new EmptyProperties();
        if(p2==null) p2 = new EmptyProperties();

        m_P1 = p1;
        m_P2 = p2;
        m_iP2VarOffset = iP2VarOffset;
        m_aVarMap = aVarMap;
    }

    public String getProperty(String sProperty) {
        // escalate query to both property sets
        String res = m_P1.getProperty(sProperty);
        if(res == null)
            res = m_P2.getProperty(sProperty);

        return res;
    }

    public String getVarProperty(int iVarNo , String sProperty) {
        // Example: with map [0,1,2,4] and offset 3, linked variable 3 becomes 4 and is read as
        // variable 1 of the second set.
        iVarNo = m_aVarMap[iVarNo];
        String res;

        if(iVarNo < m_iP2VarOffset)
            res = m_P1.getVarProperty(iVarNo, sProperty);
        else
            res = m_P2.getVarProperty(iVarNo - m_iP2VarOffset, sProperty);

        return res;
    }

    public String getElemProperty(int iVarNo, int iElem, String sProperty) {
        iVarNo = m_aVarMap[iVarNo];
        String res;

        if(iVarNo < m_iP2VarOffset)
            res = m_P1.getElemProperty(iVarNo, iElem, sProperty);
        else
            res = m_P2.getElemProperty(iVarNo - m_iP2VarOffset, iElem, sProperty);

        return res;
    }

    public void setProperty(String sProperty, String sValue) {
        // set in first model by default
        m_P1.setProperty(sProperty, sValue);
    }

    public void setVarProperty(int iVarNo, String sProperty, String sValue) {
        iVarNo = m_aVarMap[iVarNo];

        if(iVarNo < m_iP2VarOffset)
            m_P1.setVarProperty(iVarNo, sProperty, sValue);
        else
            m_P2.setVarProperty(iVarNo - m_iP2VarOffset, sProperty, sValue);
    }

    public void setElemProperty(int iVarNo, int iElem, String sProperty, String sValue) {
        iVarNo = m_aVarMap[iVarNo];

        if(iVarNo < m_iP2VarOffset)
            m_P1.setElemProperty(iVarNo, iElem, sProperty, sValue);
        else
            m_P2.setElemProperty(iVarNo - m_iP2VarOffset, iElem, sProperty, sValue);
    }

    public int getKeyCount() {
        // Keys are concatenated, not merged, so a key held by both sets is counted twice.
        return m_P1.getKeyCount() + m_P2.getKeyCount();
    }

    public String getKey(int iKeyIndex) {
        int max = m_P1.getKeyCount();
        // Example: if the first set has 2 keys, index 3 reads key 1 of the second set.
        if(iKeyIndex>=max) return m_P2.getKey(iKeyIndex-max);
        return m_P1.getKey(iKeyIndex);
    }

	public String[] getPropertyNames() {
		ArrayList<String> all = new ArrayList<String>();
		
        // a property set without names (e.g. EmptyProperties) returns null
        String[] names1 = m_P1.getPropertyNames();
        if(names1 != null)
            for(int i = 0; i < names1.length; i++) all.add(names1[i]);
        String[] names2 = m_P2.getPropertyNames();
        if(names2 != null)
            for(int i = 0; i < names2.length; i++) all.add(names2[i]);
        
        Collections.sort(all);
        // After sorting, equal names are adjacent, and the decrement after a removal rechecks the
        // same position against its new neighbour.
        for(int i = 1; i < all.size(); i++) {
        	if(all.get(i).equals(all.get(i-1)))
        		all.remove(i--);
        }
        
        // The zero-length array only fixes the element type of the result.
        String[] ret = new String[0];
		return all.toArray(ret);
	}

}
