/*
 * Switches the GUI's multi-selection mode. init maps the action value either to a toggle or to a
 * fixed target state, and execute applies it through the MultiSelectionController.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.MultiSelectionController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiSelectionAction extends SystemAction {

	
	private static final Logger logger = LoggerFactory.getLogger(MultiSelectionAction.class);
	
	/**
	 * When true, execute ignores multiSelectionModeEnter and inverts the current mode.
	 */
	private boolean toggle;
	
	/**
	 * true, enters multiselection mode, false exits
	 */
	private boolean multiSelectionModeEnter;
	
	public void init(){
		String actionValue = getActionValue();
		// Null, empty or "toggle" in any case selects toggling, and "single" and "multi" select a
		// fixed exit or enter. Any other value logs an error and falls back to toggling.
		if(actionValue == null || "".equals(actionValue) || "toggle".equalsIgnoreCase(actionValue)){
			//toggle mode (default)
			toggle = true;
			multiSelectionModeEnter = true;
		} else {
			toggle = false;
			if("single".equalsIgnoreCase(actionValue)){
				multiSelectionModeEnter = false;
			} else if("multi".equalsIgnoreCase(actionValue)){
				multiSelectionModeEnter = true;
			} else {
				//no valid action value.. default to toggle
				logger.error("The actionvalue '{}' is not supported - defaulting to 'toggle'.", actionValue);
				toggle = true;
				multiSelectionModeEnter = true;
			}
		}
	}
	
	@Override
	public void execute() {
		MultiSelectionController controllerMs = GUIController.getInstance().getMultiSelectionController();
		if(toggle){
			// The current mode is read from GUIController, so a toggle from multi mode sets false
			// and a toggle from single mode sets true.
			controllerMs.setInMultiSelectionMode(!GUIController.getInstance().isInMultiSelectionMode());
		} else { 
			controllerMs.setInMultiSelectionMode(multiSelectionModeEnter);
		}
	}
}
