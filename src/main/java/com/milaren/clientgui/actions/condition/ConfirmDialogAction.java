package com.milaren.clientgui.actions.condition;

import javax.swing.JOptionPane;

/**
 * waits for a confirmation and returns the userselection
 */
public class ConfirmDialogAction extends ConditionAction {

	private static final String CONSTANT_MESSAGE = "dialogmessage"; // keyword in the config-file
	private static final String CONSTANT_TITLE = "dialogtitle"; // keyword in the config-file

	private String message = "Please confirm or reject";
	protected String title = "Confirm Dialog";

	@Override
	public void init() {
		// Without supplementary data the default message and title remain.
		if (!hasSupData()) {
			return; // keep defaults
		}
		if (getSupData().existConstant(CONSTANT_MESSAGE)) {
			message = getSupData().getConstantValue(CONSTANT_MESSAGE);
		}
		if (getSupData().existConstant(CONSTANT_TITLE)) {
			title = getSupData().getConstantValue(CONSTANT_TITLE);
		}
	}

	@Override
	public void execute() {
		final boolean returnvalue = askConfirmDialog();
		// The selection is "true" only for OK; cancel or closing the dialog gives "false".
		setClauseSelection(Boolean.toString(returnvalue));
	}

	/** prompt user for confirmation. Returns the userselection */
	protected boolean askConfirmDialog() {
		// A null parent centres the modal dialog on screen and blocks until the user answers.
		final int ret = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		return ret == JOptionPane.OK_OPTION;
	}
}
