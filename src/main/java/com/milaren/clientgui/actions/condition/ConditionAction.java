/*
 * Base for actions that compute a clause selection for a flow-control action. create maps the
 * condition Type to a concrete subclass and builds the complete variant with controllers taken
 * from the GUIController singleton. It then sets the data and calls init, so subclasses can read
 * their configuration during init. Subclasses store their outcome through setClauseSelection, and
 * getClauseSelection returns it; it stays null until a subclass sets it.
 */
package com.milaren.clientgui.actions.condition;

import com.milaren.clientgui.DialogController;
import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.ActionType;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.core.complete.CompleteController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConditionAction extends GUIAction implements Conditional {
	public enum Type implements ActionType {
		CONFIRMDIALOG, COMPLETE, VBIS, VARVALUE;

		public static Type parse(final String value) {
			try {
				// Matching ignores case; an unknown name falls back to CONFIRMDIALOG after
				// logging.
				return valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				logger.warn("Unknown type {}", value);
				logger.error("unrecognized condition actiontype - defaulting to 'showconfirmdialog'");
				return CONFIRMDIALOG;
			}
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(ConditionAction.class);

	@Override
	public final ActionClassType getActionClass() {
		// FlowControlAction recognises its conditional child by this class value.
		return ActionClassType.CONDITIONAL;
	}

	// result-value of the action
	private String conditionvalue = null;

	/** {@inheritDoc} */
	@Override
	public String getClauseSelection() {
		return conditionvalue;
	}

	/** sets the result-code */
	protected void setClauseSelection(final String value) {
		conditionvalue = value;
	}

	public static GUIAction create(ActionData data) {
		ConditionAction action = null;
		// The cast requires the data's action type to be this enum.
		switch ((Type) data.getActionType()) {
		case COMPLETE:
			CompleteController completeController = GUIController.getInstance().getManager().getCompleteController();
			DialogController dialogController = GUIController.getInstance().getDialogController();
			action = new CompleteCondition(completeController, dialogController);
			break;
		case VARVALUE:
			action = new VarValueConditionAction();
			break;
		case VBIS:
			action = new VbisCondition();
			break;
		default:
			action = new ConfirmDialogAction();
			break;
		}
		action.setData(data);
		action.init();
		return action;
	}
}
