/*
 * Asks the GUI controller to show a panel by firing a show-panel event with a path built from the
 * panel id in the action value.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowPanelAction extends ItemAction
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ShowPanelAction");
	private String panelID;
	
	@Override
	public void execute()
	{
		final String[] strpath = StringUtils.split(panelID, ":");
		
		List<String>path = null;
		// A plain id such as settings becomes the path all, settings; a colon-separated id such as
		// main:settings is used as given, here main, settings.
		if(strpath.length==1) //normal situation
		{
			path = Arrays.asList("all",panelID);
			
		}else
		{
			//user has given the full path name of the target
			path = Arrays.asList(strpath);
		}
		
		GUIController.getInstance().fireGUIEvent( DFGUI.DFGUI_SHOWPANEL, path );
	}
	
	@Override
	public void init() 
	{
		panelID = this.getActionValue();
		if(panelID == null) 
		{
			logger.error("MODELERROR - Missing panelID - Should be given in the actionValue. Failure on action {}",getID());
		}
	}
}
