/*
 * Resolves a contradiction without asking the user: once the base class has a first rollback, the
 * engine's auto method supplies the conflict ids.
 */
package com.milaren.core.state.logic.array6.solve;

import com.array.runtime.ISelection;
import com.milaren.core.state.logic.array6.ArrayEngine;

public class ArrayAutoSolver extends ArraySolver
{
	public ArrayAutoSolver(ArrayEngine engine, String causeVarName)
	{
		super(engine, causeVarName);
	}

	protected void solveRest(ISelection rollback)
	{
		conflictIds = array.auto(rollback);
	}
}
