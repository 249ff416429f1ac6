package com.array.runtime.models.base;

import com.array.runtime.IModel;
import com.array.runtime.IProperties;
import com.array.shared.IO;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Properties stored as name value pairs in a hash table
 * 
 */
public class Properties implements IProperties {
	HashMap<String, String> m_Props = new HashMap<>();
	protected IModel m_Model;

	/**
	 * Create the properties with an empty list
	 */
	public Properties(IModel model) {
		m_Model = model;
	}

	/**
	 * Create the properties from an existing input stream.
	 * 
	 * @param is
	 */
	public Properties(IModel model, InputStream is) throws IOException {
		m_Model = model;
		// Splits on '\n' only, so with CRLF line endings a trailing '\r' is removed from values by
		// trim.
		String s = new String(IO.loadFile(is), "UTF-8");
		String[] lines = s.split("\n");
		for (String line : lines) {
			// Lines starting with '#' are comments; empty lines are skipped.
			if (!line.startsWith("#") && line.length() > 0) {
				boolean bInQuotes = false;
				int c;
				/**
				 * scroll until we see a first equal sign outside of quotes
				 */
				for (c = 0; c < line.length(); c++) {
					char ch = line.charAt(c);
					// Single quotes toggle quoting so an '=' inside quotes is part of the key; the
					// quotes themselves are kept.
					if (ch == '\'')
						bInQuotes = !bInQuotes;
					else if (!bInQuotes && ch == '=')
						break;
				}
				// Needs a non-empty key and at least one character after '='; otherwise the line
				// is ignored, and a later duplicate key replaces the earlier one.
				if (c > 0 && c + 1 < line.length())
					m_Props.put(line.substring(0, c).trim(), line.substring(c + 1).trim());
			}
		}
	}

	/**
	 * Get a string property.
	 * 
	 * @param sProperty Name of the property
	 */
	@Override
	public String getProperty(String sProperty) {
		return m_Props.get(sProperty);
	}

	/**
	 * Get a string property for the named variable.
	 * 
	 * @param iVarNo Index of the variable
	 * @param sProperty Name of the property
	 */
	@Override
	public String getVarProperty(int iVarNo, String sProperty) {
		// Falls back to the unqualified global property when no variable-specific one is set.
		String r = getProperty(makeVarPropertyName(m_Model, iVarNo, sProperty));
		if (r == null)
			r = getProperty(sProperty);
		return r;
	}

	/**
	 * Get a string property for the named variable value.
	 * 
	 * @param iVarNo Index of the variable
	 * @param iElem Index of the variable value in the domain
	 * @param sProperty Name of the property
	 */
	@Override
	public String getElemProperty(int iVarNo, int iElem, String sProperty) {
		// Only falls back to the global name, not to the variable-level property.
		String r = getProperty(makeElemPropertyName(m_Model, iVarNo, iElem, sProperty));
		if (r == null)
			r = getProperty(sProperty);
		return r;
	}

	/**
	 * Set a string property.
	 * 
	 * @param sProperty Name of the property
	 * @param sValue Value of the property
	 */
	@Override
	public void setProperty(String sProperty, String sValue) {
		m_Props.put(sProperty, sValue);
	}

	/**
	 * Set a string property for the named variable.
	 * 
	 * @param iVarNo Index of the variable
	 * @param sProperty Name of the property
	 * @param sValue Value of the property
	 */
	@Override
	public void setVarProperty(int iVarNo, String sProperty, String sValue) {
		setProperty(makeVarPropertyName(m_Model, iVarNo, sProperty), sValue);
	}

	/**
	 * Set a string property for the named variable value.
	 * 
	 * @param iVarNo Index of the variable
	 * @param iElem Index of the variable value in the domain
	 * @param sProperty Name of the property
	 * @param sValue Value of the property
	 */
	@Override
	public void setElemProperty(int iVarNo, int iElem, String sProperty, String sValue) {
		setProperty(makeElemPropertyName(m_Model, iVarNo, iElem, sProperty), sValue);

	}

	/**
	 * Get a property name at the given index from the full list.
	 * @param iKeyIndex the index of the key. 0 <= iKeyIndex < getKeyCount()
	 */
	@Override
	public String getKey(int iKeyIndex) {
		// Walks the hash map's iteration order, so an index is stable only while the map is
		// unchanged, and each lookup costs O(index).
		Iterator<String> e = m_Props.keySet().iterator();
		for (; iKeyIndex > 0; iKeyIndex--)
			e.next();
		return e.next();
	}

	/**
	 * Get the total property count.
	 */
	@Override
	public int getKeyCount() {
		return m_Props.size();
	}
	
	protected String makeVarPropertyName(IModel model, int iVarNo, String sProperty) {
		return model.getVariable(iVarNo).getName() + "." + sProperty;
	}

	protected String makeElemPropertyName(IModel model, int iVarNo, int iElem, String sProperty) {
		// Key form is name[domainString].property.
		return model.getVariable(iVarNo).getName() + "[" + model.getVariable(iVarNo).getDomain().getString(iElem) + "]." + sProperty;
	}

	/**
	 * Set the parent model.
	 * 
	 * @param m
	 */
	public IProperties setModel(IModel m) {
		m_Model = m;
		return this;
	}

	/**
	 * This basically scans all keys and returns the set of
	 * the parts after the last "."
	 */
	@Override
	public String[] getPropertyNames() {
		HashSet<String> all = new HashSet<>();
		for (Iterator<String> i = m_Props.keySet().iterator(); i.hasNext(); ) {
			String key = i.next();
			all.add(getPropertyName(key));
		}
		return all.toArray(new String[all.size()]);
	}

	protected String getPropertyName(String key) {
		int x = key.lastIndexOf('.');
		if (x >= 0)
			return key.substring(x+1);
		// Keys without a dot contribute an empty name.
		return "";
	}

}
