/*
 * Lightweight Scriptable view of a node that exposes its fields to JavaScript by name, looking
 * each one up through the node's type info on every access. Fields of category 1 are hidden from
 * has, get, put and getIds, and only lookups made on this object itself (start == this) succeed.
 * Indexed access, deletion and writes to unknown names do nothing. Prototype and parent scope are
 * plain fields set by the caller.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.FieldEntry;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;

import org.mozilla.javascript.Scriptable;

final class ScriptNode implements Scriptable
{
	private final Node m_peer;
	Scriptable m_prototype = null;
	Scriptable m_parent = null;

	ScriptNode(Node node)
	{
		m_peer = node;
	}

	public Node peer()
	{
		return m_peer;
	}

	public String getClassName()
	{
		return "Script";
	}

	// Fields of category 1 are not exposed to scripts.
	public boolean has(String name, Scriptable start)
	{
		if(start == this)
		{
			FieldEntry fi = m_peer.getTypeInfo().getField(name);
			if(fi != null && fi.category != 1)
				return true;
		}
		return false;
	}

	public boolean has(int index, Scriptable start)
	{
		return false;
	}

	public Object get(String name, Scriptable start)
	{
		if(start == this)
		{
			FieldEntry fi = m_peer.getTypeInfo().getField(name);
			if(fi != null && fi.category != 1)
				return fi.get(m_peer).getEcmaThing();
		}
		return NOT_FOUND;
	}

	public Object get(int index, Scriptable start)
	{
		return NOT_FOUND;
	}

	public void put(String name, Scriptable start, Object value)
	{
		if(start == this)
		{
			NodeTypeInfo ti = m_peer.getTypeInfo();
			FieldEntry fi = ti.getField(name);
			if(fi != null && fi.category != 1)
			{
				Field field = fi.get(m_peer);
				// Writes go through Runtime.setFieldValue; unknown or hidden names are ignored
				// rather than added as new properties.
				Runtime.setFieldValue(field, value);
			}
		}
	}

	public void put(int index, Scriptable start, Object value)
	{
	}

	public void delete(String id)
	{
	}

	public void delete(int index)
	{
	}

	public Scriptable getPrototype()
	{
		return m_prototype;
	}

	public void setPrototype(Scriptable prototype)
	{
		m_prototype = prototype;
	}

	public Scriptable getParentScope()
	{
		return m_parent;
	}

	public void setParentScope(Scriptable parent)
	{
		m_parent = parent;
	}

	public Object[] getIds()
	{
		NodeTypeInfo ti = m_peer.getTypeInfo();
		// The array is sized for all fields, then only the visible ones are copied; for example, 5
		// fields with 2 of category 1 give a 3-element array.
		Object[] names = new Object[ti.getFieldCount()];
		int j = 0;
		for(int i = 0; i < names.length; i++)
		{
			FieldEntry fi = ti.getField(i);
			if(fi.category != 1)
				names[j++] = ti.getField(i).name;
		}

		Object[] props = new Object[j];
		System.arraycopy(names, 0, props, 0, j);
		return props;
	}

	public Object getDefaultValue(Class typeHint)
	{
		return "[object Script]";
	}

	public boolean hasInstance(Scriptable value)
	{
		// Walks the value's prototype chain and returns true when this object appears in it.
		for(Scriptable proto = value.getPrototype(); proto != null; proto = proto.getPrototype())
		{
			if(proto.equals(this))
				return true;
		}
		return false;
	}
}
