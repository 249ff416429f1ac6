/*
 * Base for the contradiction solvers: solve asks the engine for the first rollback on the cause
 * variable and, if there is one, lets the subclass fill conflictIds.
 */
package com.milaren.core.state.logic.array6.solve;

import com.array.runtime.ISelection;
import com.milaren.core.state.logic.array6.ArrayEngine;

import java.util.Collections;
import java.util.List;

public abstract class ArraySolver implements RuleSolver
{
	protected final String causeVarName;
	protected final ArrayEngine array;
	/**
	 * Empty until a subclass assigns or adds to it; solve returns it as is.
	 */
	protected List<Integer> conflictIds = Collections.emptyList();

	public ArraySolver(ArrayEngine engine, String causeVarName)
	{
		this.array = engine;
		this.causeVarName = causeVarName;
	}

	protected abstract void solveRest(ISelection rollback);

	public List<Integer> solve()
	{
		ISelection rollback = array.solve(causeVarName);
		// With no rollback, the engine stack is dumped for debugging and an empty list returned.
		if (null == rollback)
		{
			array.dumpStack("solve: After last rollback");
			return Collections.emptyList();
		}
		solveRest(rollback);
		return conflictIds;
	}
}
