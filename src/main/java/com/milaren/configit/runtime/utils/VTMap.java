package com.milaren.configit.runtime.utils;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.VTElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class for <code>Map</code> types with Generics support.
 *
 * <p> Items into list can be retrieved using a key which in this case
 * shall be a <code>FullyQualifiedName</code> identifier, for example :</p>
 *
 * <p>map.get("MainPlatform.Follower_line.NET");</p>
 *
 * <p>Tips:</p>
 * For the <code>Map&lt;String,Variable&gt;</code> the usage would be:
 *
 * <p>VTMap&lt;Variable&gt; map = new VTMap&lt;Variable&gt;(nobj, Variable.class);</p>
 *
 *
 * @param <T> Type of the returned element must be a wrapper for an Interop base object.
 */

public class VTMap<T extends VTElement> extends GenericsObject<T> implements  Iterable<T> {
    /**
     * Keyed by FullyQualifiedName; being a HashMap, its iteration order is unspecified.
     */
    private Map<String, T> map;

	public VTMap(NObject nobj, Class<T> clazz) {
		super(nobj, clazz);
		enumerate();
	}

	/**
	 * Builds from elements the list has already wrapped, without enumerating the .NET collection
	 * again; it shares the list's NObject.
	 */
	public VTMap(VTList<T> list) {
		super(list.nobj, list.typeOfT);
		createEnumerable();

		for (T element : list) {
			addElement(element);
		}
	}

    // Creates the backing map before elements are added.
	@Override
	protected void createEnumerable() {
		map = new HashMap<String, T>();
	}

    /**
     * Retrieves <code>FullyQualifiedName</code> of object to be added from
     * C# object via JNI and places it into Java HashMap.
     *
     * <p>Invoked during <code>GetEnumerator</code> whenever an element is found.</p>
     */
	@Override
	protected void addElement(T obj) {
		// Elements with the same FullyQualifiedName replace each other, so the map can hold fewer
		// items than the source collection.
		map.put(obj.getFullyQualifiedName(), obj);
	}

	public Iterator<T> iterator() {
		return this.map.values().iterator();
	}

    @Override
    public String toString() {
        return map.toString();
    }

    /**
     * The backing map itself is returned, so changes made through it affect this object.
     */
    public final Map<String,T> getMap() { return map; }

    /**
     * Retrieves item from list via <code>key</code> that by default is
     * the <code>FullyQualifiedName</code> ID.
     *
     * @param key String
     */

	public T get(String key) {
		// Returns null for an unknown key.
		return map.get(key);
	}
}
