/*
 * Rhino context subclass that carries one engine's scripting state: the core context, the script
 * node now running, the global scope, and a weak cache that returns the same script wrapper for a
 * field item or node peer on repeat lookups. The wrapper and array helpers build objects in the
 * global scope, so initialize must run before them. createVrmlFromUrl starts a fetcher that
 * registers itself in m_fetchers and removes itself when it completes or fails, and shutdown
 * cancels any still registered. enterScript and exitScript bracket a call into a script node and
 * mirror the core context's enter and leave calls.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.ProtosCollection;
import com.syrofen.cortonaj3d.core.Transport;
import com.syrofen.cortonaj3d.core.VrmlFetcher;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.WeakMap;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

final class ScriptContext extends Context
{
	/**
	 * Loads VRML from a URL list and writes the resulting nodes into an MFNode field; being listed
	 * in m_fetchers lets shutdown cancel it.
	 */
	final class VrmlFetcherImpl extends VrmlFetcher
	{
		private final MFNode m_target;

		VrmlFetcherImpl(String baseUrl, ArrayT<String> url, MFNode target)
		{
			super(cortona, baseUrl);
			m_target = target;
			// Registered before fetch is called, so the removal in either callback finds the
			// entry; if fetch throws, the entry is taken back out at once.
			m_fetchers.add(this);
			try
			{
				fetch(url);
			}
			catch(Exception e)
			{
				m_fetchers.remove(this);
			}
		}

		@Override
		protected void whenCompleted(String url, ArrayT<Node> nodes, ProtosCollection protos)
		{
			m_fetchers.remove(this);
			// Replaces the field's content with the loaded nodes.
			m_target.setValue(nodes);
		}

		@Override
		protected void whenFetchComplete(int status)
		{
			m_fetchers.remove(this);
			// Only error and not-found statuses empty the target; any other status leaves its
			// current value.
			if(status == Transport.STATUS_ERROR || status == Transport.STATUS_FILENOTFOUND)
				m_target.clear();
		}
	}

	final com.syrofen.cortonaj3d.core.Context cortona;
	/**
	 * Stamped by the factory's doTopCall and compared against the clock in observeInstructionCount
	 * to enforce the 30-second limit.
	 */
	long startTime; //time the latest call to script started to executed

	private Node m_currentScript;
	private GlobalObject m_globalObject = null;
	private final Object[] m_args1 = new Object[1]; //reusable object for passing as a single argument to a script function
	private final Object[] m_args2 = new Object[2]; //reusable object for passing as argument to a script function
	/**
	 * Keys are ItemFootprint objects for field items and the peer itself for nodes.
	 */
	private final WeakMap<Object, IdScriptableObject> m_itemCache = new WeakMap<>();
	private final ArrayT<VrmlFetcherImpl> m_fetchers = new ArrayT<>();

	ScriptContext(ScriptContextFactory factory, com.syrofen.cortonaj3d.core.Context cortonaContext)
	{
		super(factory);
		cortona = cortonaContext;
	}


	void initialize()
	{
		m_globalObject = new GlobalObject();
		initStandardObjects(m_globalObject); //inits Object, Array, etc.
		m_globalObject.initClass();
	}

	void shutdown()
	{
		for(int i = 0; i < m_fetchers.size(); i++)
			m_fetchers.getAt(i).cancel();
		m_fetchers.clear();
	}

	GlobalObject getGlobalObject()
	{
		return m_globalObject;
	}

	public static ScriptContext getCurrentContext()
	{
		return (ScriptContext)org.mozilla.javascript.Context.getCurrentContext();
	}

	Node getCurrentScriptNode()
	{
		return m_currentScript;
	}

	void enterScript(Node script)
	{
		cortona.enterScript();
		m_currentScript = script;
	}

	void exitScript()
	{
		m_currentScript = null;
		cortona.leaveScript();
	}

	IdScriptableObject newFieldItem(String typeName, Object field, int itemIndex)
	{
		// A fresh footprint is built on every call, so a cache hit depends on how ItemFootprint
		// compares as a key.
		ItemFootprint itemTrace = new ItemFootprint(field, itemIndex);
		IdScriptableObject item = m_itemCache.get(itemTrace);
		if(item == null)
		{
			m_args1[0] = itemTrace;
			// Runs the script constructor named by typeName in the global scope with the footprint
			// as its only argument.
			item = (IdScriptableObject)ScriptRuntime.newObject(this, m_globalObject, typeName, m_args1);
			// Clearing the shared slot keeps the reusable array from holding the argument after
			// the call.
			m_args1[0] = null;
			m_itemCache.put(itemTrace, item);
		}
		return item;
	}

	IdScriptableObject newNodeObject(Object peer)
	{
		// A null peer yields null rather than a wrapper, so scripts see null for an empty node.
		if(peer == null)
			return null;

		IdScriptableObject item = m_itemCache.get(peer);
		if(item == null)
		{
			m_args1[0] = peer;
			item = (IdScriptableObject)ScriptRuntime.newObject(this, m_globalObject, "SFNode", m_args1);
			m_args1[0] = null;
			m_itemCache.put(peer, item);
		}
		return item;
	}

	Object newObject(String typeName, Object arg)
	{
		m_args1[0] = arg;
		Object obj = newObject(m_globalObject, typeName, m_args1);
		m_args1[0] = null;
		return obj;
	}
	
	Object newObject(String typeName, Object[] args)
	{
		return newObject(m_globalObject, typeName, args);
	}

	Scriptable newArray(int initialSize)
	{
		return newArray(m_globalObject, initialSize);
	}

	Scriptable newArray(Object[] content)
	{
		return newArray(m_globalObject, content);
	}

	Object[] packArgs(Object value, double timestamp)
	{
		m_args2[0] = value;
		// The Double is reused while the timestamp is unchanged, so repeated events at the same
		// time allocate nothing; the returned array is shared and the next packArgs call
		// overwrites it.
		if(m_args2[1] == null || ((Double)m_args2[1]) != timestamp)
			m_args2[1] = new Double(timestamp);
		return m_args2;
	}

	void createVrmlFromUrl(ArrayT<String> url, Node node, String eventName)
	{
		// An empty URL list starts no fetch and leaves the target field as it is.
		if(url.isEmpty())
			return;

		// Requires enterScript to have set a current script node that implements ResourceUrl,
		// otherwise the cast fails.
		String baseUrl = ((ResourceUrl)m_currentScript).getBaseUrl();

		Field target = node.eventIn(eventName);
		// If the event is not an MFNode field, no fetch is started.
		if(target instanceof MFNode)
			new VrmlFetcherImpl(baseUrl, url, (MFNode)target);
	}

	/**
	 * Returns the exception instead of throwing it, so callers write throw
	 * reportInvalidArgumentCount().
	 */
	static EvaluatorException reportInvalidArgumentCount()
	{
		return reportRuntimeError("Invalid argument count");
	}

	static EvaluatorException reportInvalidArgument()
	{
		return reportRuntimeError("Invalid argument");
	}

	static EvaluatorException reportInvalidTypeError()
	{
		return reportRuntimeError("Invalid argument type");
	}
}
