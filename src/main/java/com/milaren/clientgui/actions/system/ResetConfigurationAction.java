/*
 * Resets the configuration by delegating to the GUI controller's reset.
 */
package com.milaren.clientgui.actions.system;

public class ResetConfigurationAction extends SystemAction {
	
	@Override
	public void execute() {
		getGUIController().reset();
	}
}
