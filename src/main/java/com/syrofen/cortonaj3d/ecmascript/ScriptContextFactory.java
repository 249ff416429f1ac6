/*
 * Rhino context factory that builds ScriptContext instances bound to one core context, turns on
 * two parser features and limits each top-level script call to 30 seconds of wall-clock time.
 * doTopCall stamps startTime before every top-level call. observeInstructionCount, which the
 * threshold set in makeContext has Rhino call about every 10000 instructions, compares the clock
 * with that stamp and throws once the limit has passed.
 */
package com.syrofen.cortonaj3d.ecmascript;

import com.syrofen.cortonaj3d.core.Context;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

final class ScriptContextFactory extends ContextFactory
{
	private Context m_cortonaContext;

	ScriptContextFactory(Context cortonaContext)
	{
		m_cortonaContext = cortonaContext;
	}

	@Override
	protected org.mozilla.javascript.Context makeContext()
	{
		ScriptContext cx = new ScriptContext(this, m_cortonaContext);
		cx.setInstructionObserverThreshold(10000);
		return cx;
	}

	public Context getCortonaContext()
	{
		return m_cortonaContext;
	}

	@Override
	public boolean hasFeature(org.mozilla.javascript.Context cx, int featureIndex)
	{
		switch(featureIndex)
		{
			// Allows member expressions as function names, as in function a.b() {}, and reserved
			// words as identifiers; every other feature keeps Rhino's default.
			case org.mozilla.javascript.Context.FEATURE_MEMBER_EXPR_AS_FUNCTION_NAME:
			case org.mozilla.javascript.Context.FEATURE_RESERVED_KEYWORD_AS_IDENTIFIER:
				return true;
		}
		return super.hasFeature(cx, featureIndex);
	}

	@Override
	protected void observeInstructionCount(org.mozilla.javascript.Context cx, int instructionCount)
	{
		ScriptContext mcx = (ScriptContext)cx;
		long currentTime = System.currentTimeMillis();
		// The clock is checked only at observations, so a call that started at time t is stopped
		// at the first observation after t+30000 ms, possibly up to one batch of instructions
		// late.
		if(currentTime - mcx.startTime > 30000)
		{
			// More than 30 seconds since the top-level call started:
			// it is time to stop the script.
			throw new RuntimeException("Script execution time exceeded 30 seconds");
		}
	}

	@Override
	protected Object doTopCall(Callable callable, org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		ScriptContext mcx = (ScriptContext)cx;
		mcx.startTime = System.currentTimeMillis();
		return super.doTopCall(callable, cx, scope, thisObj, args);
	}
}
