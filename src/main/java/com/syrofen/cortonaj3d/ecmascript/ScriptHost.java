package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.FieldEntry;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.engine.Log;

import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/*
 * Class ScriptHost
 * ================
 * Provide access to VRML fields from JavaScript by field name.
 */

public final class ScriptHost extends ScriptableObject
{
	private Script m_script = null;
	private Node m_node = null;
	private String m_lastName;
	private Object m_lastValue; //keep as an optimization to avoid looking for named properties using values ids
	private ScriptEngine m_engine;

	ScriptHost(ScriptEngine engine)
	{
		m_engine = engine;
	}

	void compile(ScriptContext cx, String syntax, String scriptUrl, int lineNum) throws IOException
	{
		setPrototype(cx.getGlobalObject());
		m_script = cx.compileString(syntax, scriptUrl, lineNum, null);
	}

	void compile(ScriptContext cx, Reader reader, String scriptUrl) throws IOException
	{
		setPrototype(cx.getGlobalObject());
		m_script = cx.compileReader(reader, scriptUrl, 0, null);
	}


	/**
	 * Connects the script to the host node.
	 * Initializes the script for the given node, for the first encounter.
	 * Invokes a <u>function</u> called "initialize" defined by the script.
	 */
	public void initialize(Node node)
	{
		ScriptContext cx = m_engine.enterScript(node);
		try
		{
			if(m_node == null)
			{
				m_node = node;
				m_script.exec(cx, this);
			}
			callFunction(cx, "initialize");
		}
		catch(Exception e)
		{
			Log.warn("An error has occurred while performing script initialization", e);
		}
		finally
		{
			m_engine.exitScript();
		}
	}

	/**
	 * Invokes a <u>function</u> called "shutdown" defined by the script.
	 */
	public void shutdown()
	{
		try
		{
			callFunction(null, "shutdown");
		}
		catch(Exception e)
		{
			Log.warn("An error has occurred while shutting down the script", e);
		}
	}

	/**
	 * Invokes a function defined by the script.
	 * @param name name of the callback-function
	 * @param value value received in the callback-event
	 * @param timestamp timestamp of the event
	 * @return Returns <i>true</i> if the <u>function</u> was found and invoked.
	 */
	public boolean invoke(String name, Field value, double timestamp)
	{
		boolean success = false;
		Object v = get(name, this);
		if(v instanceof Function)
		{
			ScriptContext cx = m_engine.enterScript(m_node);
			try
			{
				((Function)v).call(cx, this, this, cx.packArgs(Runtime.wrapField(value, cx), timestamp));
				success = true;
			}
			catch(Exception e)
			{
				Log.warn(String.format("An error has occurred while invoking the \"%s\" function", name), e);
			}
			finally
			{
				m_engine.exitScript();
			}
		}
		return success;
	}

	/**
	 * Invokes a <u>function</u> called "eventsProcessed" defined by the script.
	 */
	public void whenEventsProcessed()
	{
		try
		{
			callFunction(null, "eventsProcessed");
		}
		catch(Exception e)
		{
			Log.warn("An error has occurred while invoking the \"eventsProcessed\" handler", e);
		}
	}

	@Override
	public String getClassName()
	{
		return "Script";
	}

	private void callFunction(ScriptContext cx, String name)
	{
		Object v = get(name, this);
		if(v instanceof Function)
		{
			boolean hasContext = cx != null;
			if(!hasContext)
				cx = m_engine.enterScript(m_node);
			try
			{
				((Function)v).call(cx, this, this, Context.emptyArgs);
			}
			finally
			{
				if(!hasContext)
					m_engine.exitScript();
			}
		}
	}

	// Methods related to getting VRML properties and user-defined
	// functions from the script node.
	// Fields of category 1 are not exposed to the script.

	@Override
	public Object get(String name, Scriptable start)
	{
		if(start == this)
		{
			if(name.equals(m_lastName) && (m_lastValue instanceof Scriptable))
				return m_lastValue;

			Field field = m_node.findField(name);
			if(field != null && field.getCategory() != 1)
			{
				m_lastName = name;
				m_lastValue = field.topmost().getEcmaThing();
				return m_lastValue;
			}
		}

		return super.get(name, start);
	}

	@Override
	public boolean has(String name, Scriptable start)
	{
		if(start == this)
		{
			if(name.equals(m_lastName))
				return true;

			Field field = m_node.findField(name);
			if(field != null && field.getCategory() != 1)
				return true;
		}

		return super.has(name, start);
	}

	@Override
	public void put(String name, Scriptable start, Object value)
	{
		if(start == this)
		{
			Field field = m_node.findField(name);
			if(field != null && field.getCategory() != 1)
			{
				Runtime.setFieldValue(field, value);
				return;
			}
		}

		super.put(name, start, value);
	}

	@Override
	public Object[] getIds()
	{
		Object[] baseProps = super.getIds();

		NodeTypeInfo ti = m_node.getTypeInfo();
		Object[] names = new Object[ti.getFieldCount()];
		int j = 0;
		for(int i = 0; i < names.length; i++)
		{
			FieldEntry fi = ti.getField(i);
			if(fi.category != 1)
				names[j++] = ti.getField(i).name;
		}

		Object[] props = new Object[j + baseProps.length];
		System.arraycopy(names, 0, props, 0, j);
		System.arraycopy(baseProps, 0, props, j, baseProps.length);
		return props;
	}
}
