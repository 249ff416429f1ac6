package com.milaren.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields start as the shared immutable empty collections; before the first write they are swapped
 * for a mutable one here.
 */
public final class CollectionInitializer
{
	private CollectionInitializer()
	{
	}

	/**
	 * @return the list itself when it holds elements, else a new mutable list
	 */
	public static <T> List<T> newIfEmpty(List<T> list)
	{
		if (list == null || list.isEmpty())
			return new ArrayList<T>();
		return list;
	}

	/**
	 * @return the map itself when it holds entries, else a new mutable map
	 */
	public static <K, V> Map<K, V> newIfEmpty(Map<K, V> map)
	{
		if (map == null || map.isEmpty())
			return new HashMap<K, V>();
		return map;
	}
}
