/*
 * Runs a remote IO operation through the controller returned by getVbisController, with the
 * operation id taken from the action value. The controller is fetched once in the constructor. If
 * there is none, or if init finds no action value, the action is marked not ready. A "dialog"
 * constant, true by default, chooses between the dialog variant, parented to the main frame, and a
 * direct call.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.core.system.io.RemoteIO;
import com.milaren.reader.ParserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IORemoteAction extends SystemAction {
	private static final Logger logger = LoggerFactory.getLogger(IORemoteAction.class.getCanonicalName());

	private static final String CONSTANT_DIALOG = "dialog";

	private boolean withdialog;

	private String actionValue;

	private final RemoteIO ioController;

	public IORemoteAction() {
		actionValue = null;
		withdialog = true;
		ioController = GUIController.getInstance().getVbisController();
		if (ioController == null) {
			setReady(false);
			logger.warn("No VbisController in distribution");
		}
	}

	@Override
	public void init() {
		actionValue = getActionValue();
		if (actionValue == null) {
			logger.error("no vbisactionid given on action : {}", this);
			setReady(false);
			return;
		}

		if (hasSupData() && getSupData().existConstant(CONSTANT_DIALOG))
			withdialog = ParserUtil.parseBoolean(getSupData().getConstantValue(CONSTANT_DIALOG));
	}

	@Override
	public void execute() {

		if (withdialog) {
			ioController.executeWithDialog(GUIController.getInstance().getGUIFrameController().getFrame(), actionValue, getContext());
		} else {
			ioController.execute(actionValue, getContext());
		}
	}

	/**
	 * Sets the data before init because init reads the action value and the constants from it.
	 */
	public static GUIAction create(ActionData data) {
		IORemoteAction action = new IORemoteAction();
		action.setData(data);
		action.init();
		return action;
	}
}
