/*
 * Resolves a contradiction by asking the user, one rollback at a time, through a single
 * ArraySelectDialog. Each rollback becomes a RuleSelection of its variable name and value strings.
 * The reply sets a value, skips, or cancels, and the loop ends when the engine returns no further
 * rollback.
 */
package com.milaren.core.state.logic.array6.solve;

import com.array.runtime.ISelection;
import com.array.runtime.IValue;
import com.milaren.core.state.logic.array6.ArrayEngine;
import com.milaren.core.state.logic.array6.exceptions.RollbackUserCancelException;
import com.milaren.util.CollectionInitializer;

import java.util.ArrayList;
import java.util.List;

public class ArrayUserSolver extends ArraySolver
{
	public ArrayUserSolver(ArrayEngine engine, String causeVarName)
	{
		super(engine, causeVarName);
	}

	protected void solveRest(ISelection rollback)
	{
		// One dialog serves the whole loop and is closed on both exits.
		RuleSelectDialog dialog = getDialog(causeVarName);
		while (null != rollback)
		{
			RuleSelection selection = getSelection(rollback);
			RuleChoice c = dialog.getChoice(selection);
			switch (c.action)
			{
				case ACCEPT:
					array.set(c.name, c.value);
					// Records the index of the variable that was changed.
					addConflictId(rollback.getVariable().getIndex());
					rollback = array.next();
					break;

				case SKIP:	
					rollback = array.next(rollback);
					// After a skip, a rollback on the cause variable itself is skipped too, so the
					// user is not asked to change their own selection.
					if (null != rollback && causeVarName.equals(rollback.getVariable().getName()))
					{
						rollback = array.next(rollback);
					}
					break;

				case CANCEL:
				    // The engine is cancelled before the dialog closes and the exception unwinds
				    // to the caller.
				    array.cancel();
					dialog.close();
					throw new RollbackUserCancelException();
			}
		}
		dialog.close();
	}

	private void addConflictId(int index)
	{
		// conflictIds starts as the immutable Collections.emptyList(), so it goes through
		// newIfEmpty before add.
		conflictIds = CollectionInitializer.newIfEmpty(conflictIds);
		conflictIds.add(index);
	}

	private RuleSelection getSelection(ISelection rollback)
	{
		IValue value = rollback.getValue();
		List<String> values = new ArrayList<String>(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			values.add(value.getString(i));
		}
		return new RuleSelection(rollback.getVariable().getName(), values);
	}

	String banner(String varName)
	{
		String valueName = array.valueOf(varName);
		return "Fest og farver: " + varName + "=" + valueName;
	}

	RuleSelectDialog getDialog(String var)
	{
		return new ArraySelectDialog(var, array.valueOf(var));
	}
}
