package com.milaren.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named lookup from input values to output values; the declared in and out types tell what
 * kind of values the dictionary maps.
 */
public class Dictionary
{
	public enum DictValueType
	{
		SELECTABLE, INTEGER
	}

	private final String id;
	private final DictValueType inType;
	private final DictValueType outType;
	private final Map<Object, Object> entries = new LinkedHashMap<Object, Object>();

	public Dictionary(String id, DictValueType inType, DictValueType outType)
	{
		this.id = id;
		this.inType = inType;
		this.outType = outType;
	}

	public String getID()
	{
		return id;
	}

	public DictValueType getInType()
	{
		return inType;
	}

	public DictValueType getOutType()
	{
		return outType;
	}

	/**
	 * @return the value the key mapped to before, or null
	 */
	public Object addEntry(Object in, Object out)
	{
		return entries.put(in, out);
	}

	/**
	 * @return the mapped value, or null for an unknown key
	 */
	public Object lookup(Object in)
	{
		return entries.get(in);
	}

	/**
	 * The keys in the order they were added.
	 */
	public Iterator<Object> getKeys()
	{
		return entries.keySet().iterator();
	}
}
