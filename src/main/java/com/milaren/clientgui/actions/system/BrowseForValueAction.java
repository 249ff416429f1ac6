package com.milaren.clientgui.actions.system;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens a dialog for setting a string variable from the filesystem
 * Actionvalue: name of the variable to set.
 */
public class BrowseForValueAction extends IOLocalAction
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.system.BrowseForValueAction");
		

	
	@Override
	public void execute()
	{
		
		final String result = this.getIOController().openFileNameFromDialog("","");
		if(result==null)
		{
			//nothing ot do in this case
			return;
		}
		
		final BaseComponent component = this.getContext().getComponent();
		if(component ==null)
		{
			logger.error("no current component");
			return;
		}
		
		
		final String id = this.getActionValue();
		
		final StateControl ctr = component.getStateVector().getControl(id);
		ctr.setValue(result);
	}
	

	
}
