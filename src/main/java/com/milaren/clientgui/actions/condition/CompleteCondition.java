/*
 * Turns a CompleteAction's result value into a clause selection by wrapping one and forwarding
 * data, init and execute to it.
 */
package com.milaren.clientgui.actions.condition;

import com.milaren.clientgui.DialogController;
import com.milaren.clientgui.actions.system.CompleteAction;
import com.milaren.core.complete.CompleteController;

/**
 * Runs a complete action and uses its result value as the clause selection.
 * 
 */
public class CompleteCondition extends ConditionAction {
	private final CompleteAction completeAction;

	public CompleteCondition(CompleteController completeController, DialogController dialogController) {
		completeAction = new CompleteAction(completeController, dialogController);

	}

	@Override
	public void init() {
		// The wrapped action sees the configuration only through this copy, so the copy must come
		// before its init.
		completeAction.setData(getData());
		completeAction.init();
	}

	@Override
	public void execute() {
		completeAction.execute();
		setClauseSelection(completeAction.getResultValue());
	}

}
