/*
 * Shows a tab inside a panel holder, using a unit:tab path taken from the action value. init
 * splits the value into that path. isReady checks that the GUI frame controller knows the unit's
 * holder and that the holder can show the tab. execute looks the holder up again and shows the
 * tab.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.panels.PanelHolder;
import com.milaren.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowTabAction extends ItemAction
{
	private static final Logger logger = LoggerFactory.getLogger(ShowTabAction.class);
	
	private static final int UNITID=0;
	private static final int TABID = 1;
	private String tabID;
	/**
	 * Index UNITID names the panel holder and index TABID the tab; any segments after the second
	 * are ignored.
	 */
	private List<String>path = null;
	
	@Override
	public void execute()
	{
		final PanelHolder holder = GUIController.getInstance().getGUIFrameController().getPanelHolder(path.get(UNITID));
		holder.showTab(path.get(TABID));
	}
	
	
	
	
	@Override
	public boolean isReady() {
		if(! super.isReady() ) { return false; }
		
		final PanelHolder holder = GUIController.getInstance().getGUIFrameController().getPanelHolder(path.get(UNITID));
		if(holder==null)
		{
			logger.warn("Could not find panel " + path.get(UNITID)+":"+path.get(TABID)+". Action: "+this.getID());
			return false;
		}
		
		return holder.canShowTab(path.get(TABID));
	}

	@Override
	public void init() 
	{
		tabID = this.getActionValue();
		if(tabID == null) 
		{
			logger.error("MODELERROR - Missing tabID - Should be given in the actionValue. Failure on action {}",getID());
		}else
		{
			final String[] strpath = StringUtils.split(tabID,":");
			
			// Without a unit, the path falls back to [all, tabID] and an error is still logged.
			if(strpath.length==1) //no unit given
			{
				path = Arrays.asList("all",tabID);
				logger.error("unit id must be specified for showtab action "+this.getID());
			}else
			{
				//user has given the full path name of the target
				path = Arrays.asList(strpath);
			}
			
		}
	}
}
