/*
 * Public entry to the scripting layer: owns one factory and one ScriptContext and counts how
 * deeply the Rhino context has been entered. begin and end keep that counter so the context is
 * entered on the outermost begin and exited on the matching end, which lets compiles and script
 * calls nest. initialize must run before compileScript or enterScript, since both use m_cx, and
 * each enterScript must be paired with exitScript.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.engine.Log;

import java.io.Reader;

public final class ScriptEngine
{
	private ScriptContextFactory m_factory;
	private ScriptContext m_cx;
	private int m_enterContext = 0;

	public ScriptEngine(Context cortona)
	{
		m_factory = new ScriptContextFactory(cortona);
	}

	public void initialize()
	{
		m_cx = (ScriptContext)m_factory.makeContext();
		// Entered only for setup and exited in the finally block, so m_enterContext stays at zero.
		m_factory.enterContext(m_cx);
		try
		{
			m_cx.initialize();
		}
		catch(Exception e)
		{
			// initialization failures are ignored
		}
		finally
		{
			org.mozilla.javascript.Context.exit();
		}
	}

	public void shutdown()
	{
		try
		{
			if(m_cx != null)
				m_cx.shutdown();
		}
		catch(Exception e)
		{
			// shutdown failures are ignored
		}
		finally
		{
			// Cleared even if shutdown throws; getCurrentScriptNode then returns null.
			m_cx = null;
		}
	}

	public Context getCortonaContext()
	{
		return m_factory.getCortonaContext();
	}

	public Node getCurrentScriptNode()
	{
		return m_cx != null ? m_cx.getCurrentScriptNode() : null;
	}

	public ScriptHost compileScript(String syntax, String url, int lineNum)
	{
		ScriptHost script = new ScriptHost(this);
		begin();
		try
		{
			script.compile(m_cx, syntax, url, lineNum);
		}
		catch(Exception e)
		{
			Log.warn("Failed to compile script", e);
			// Compile failures are logged and reported as a null result, so callers must check for
			// null.
			script = null;
		}
		finally
		{
			end();
		}
		return script;
	}

	public ScriptHost compileScript(Reader reader, String url)
	{
		ScriptHost script = new ScriptHost(this);
		begin();
		try
		{
			script.compile(m_cx, reader, url);
		}
		catch(Exception e)
		{
			Log.warn("Failed to compile script", e);
			script = null;
		}
		finally
		{
			end();
		}
		return script;
	}


	ScriptContext getScriptContext()
	{
		return m_cx;
	}

	ScriptContext enterScript(Node node)
	{
		begin();
		m_cx.enterScript(node);
		return m_cx;
	}

	void exitScript()
	{
		m_cx.exitScript();
		end();
	}

	void begin()
	{
		// Example: begin from 0 enters the context and makes 1, a nested begin makes 2 without
		// entering, end returns to 1, and the last end reaches 0 and exits.
		if(m_enterContext++ == 0)
			m_factory.enterContext(m_cx);
	}

	void end()
	{
		if(--m_enterContext == 0)
		{
			org.mozilla.javascript.Context.exit();
		}
	}
}
