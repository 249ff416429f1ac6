/*
 * Ends the application: it passes the runtime environment to
 * ConfiguratorGUI.handleExitReturnValues and then calls System.exit(0), so the process status is
 * always 0.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.ConfiguratorGUI;
import com.milaren.clientgui.GUIController;
import com.milaren.core.system.RuntimeEnvironment;

public class ExitAction extends SystemAction
{
	
	public ExitAction()
	{
		super();
	}
	
	

	@Override
	public void execute()
	{
		RuntimeEnvironment rte = GUIController.getInstance().getRuntimeEnvironment();
		ConfiguratorGUI.handleExitReturnValues(rte);
		System.exit(0);
	}

	
}
