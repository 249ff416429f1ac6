package com.milaren.clientgui.actions.condition;

/**
 * A conditional action returns a clause-selection value, which is the value
 * associated with a specific clause (inside a flowcontrol action).
 * 
 */
public interface Conditional {
	/**
	 * returns a representative value of the result of the action. selectionvalue
	 * is typically the value associated to a clause (within the flowcontrol
	 * action)
	 */
	String getClauseSelection();

	/** conditional-action implementation */
	void execute();

	/**
	 * equivalent to GUIAction.isReady().
	 */
	boolean isReady();

}
