/*
 * Property set that holds nothing: every getter answers null, or zero for the key count, and every
 * setter discards its input. LinkProperties puts it in place of a null property set.
 */
package com.array.runtime.models.link;

import com.array.runtime.IProperties;

/**
 * An empty, immutable property table
 */
public class EmptyProperties implements IProperties {

    public String getProperty(String sProperty) {
        return null;
    }

    public String getVarProperty(int iVarNo , String sProperty) {
        return null;
    }

    public String getElemProperty(int iVarNo, int iElem, String sProperty) {
        return null;
    }

    public void setProperty(String sProperty, String sValue) {
    }

    public void setVarProperty(int iVarNo, String sProperty, String sValue) {
    }

    public void setElemProperty(int iVarIndex, int iElem, String sProperty, String sValue) {
    }

    public int getKeyCount() {
        return 0;
    }

    public String getKey(int iKeyIndex) {
        return null;
    }

	/**
	 * Returns null rather than an empty array, so callers must test for null before iterating.
	 */
	public String[] getPropertyNames() {
		return null;
	}
}
