/*
 * Instance wrapper over ActionFactory that logs a warning when building from data yields null.
 * Predefined lookups pass straight through, and their failures are logged inside ActionFactory.
 */
package com.milaren.clientgui.actions;

import com.milaren.clientgui.reader.ActionData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionManager {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.ActionManager");

	public GUIAction getAction(ActionData data) {
		GUIAction action = ActionFactory.createAction(data);
		if (action == null) {
			logger.warn("no action created for : {}", data);
		}
		return action;
	}

	public GUIAction getPredefinedAction(String actionid) {
		return ActionFactory.createPredefinedAction(actionid);
	}
}
