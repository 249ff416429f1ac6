/*
 * Builds GUIAction instances from ActionData by dispatching on the data's action class. It also
 * resolves named actions from the action set of the GUI model held by the GUIController singleton.
 */
package com.milaren.clientgui.actions;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ProtoSetData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionFactory {

	private static final Logger logger = LoggerFactory.getLogger(ActionFactory.class);

	public static GUIAction createAction(ActionData data) {

		// Precondition: data and its action class are non-null, or this throws
		// NullPointerException.
		ActionClassType actionclass = data.getActionClass();
		return actionclass.createAction(data);
	}

	/**
	 * look up a predefined action by its reference and create it
	 */
	public static GUIAction createPredefinedAction(String actionref) {
		ProtoSetData<ActionData> actions = GUIController.getInstance().getGUIData().getActions();
		// Returns null rather than throwing when the set or the ID is missing, so callers must
		// check.
		if (actions == null) {
			logger.error("no defined actions found in this model");
			return null;
		}
		ActionData refeddata = actions.get(actionref);
		if (refeddata == null) {
			logger.error("defined action '{}' not found", actionref);
			return null;
		} else {
			return createAction(refeddata);
		}
	}
}
