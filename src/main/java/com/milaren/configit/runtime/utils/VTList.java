package com.milaren.configit.runtime.utils;

import com.velvetia.nbridge.NObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class for <code>List</code> types with Generics support.
 *
 * <p>Tips:</p>
 * For the <code>List&lt;Variable&gt;</code> the usage would be:
 *
 * <p>VTList&lt;Variable&gt; list = new VTList&lt;Variable&gt;(nobj, Variable.class);</p>
 *
 *
 * @param <T> Type of the returned element must be a wrapper for an Interop base object.
 */

public class VTList<T extends BaseObject> extends GenericsObject<T> implements  Iterable<T> {

	/**
	 * Null until createEnumerable runs; stays null if GetEnumerator fails.
	 */
	private List<T> map;

    public VTList(NObject nobj, Class<T> clazz) {
        super(nobj, clazz);
        // Enumerates eagerly, so the list reflects the .NET collection at construction time only.
        enumerate();
    }

	@Override
	protected void createEnumerable() {
		map = new ArrayList<T>();
	}

    /**
     * Add object to list.
     *
     * <p>Invoked during <code>GetEnumerator</code> whenever an element is found.</p>
     */
	@Override
	protected void addElement(T obj) {
		map.add(obj);
	}

	public Iterator<T> iterator() {
		// Iteration runs over the Java copy, not the .NET collection.
		return map.iterator();
	}

    /**
     * @return Java list of the wrapped elements
     */
    
	public List<T> getList() { return map; }
}
