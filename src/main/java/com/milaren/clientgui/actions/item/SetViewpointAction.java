/*
 * Changes the viewpoint through a ViewPointHandler created with each action instance. The action
 * value next or prev, in any case, steps to the following or preceding viewpoint, and any other
 * value is passed on as a viewpoint ID. Execution stops with an error log when the handler reports
 * it is not ready.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.ext.ViewPointHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetViewpointAction extends ItemAction
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ActionSetViewpoint");

    private final ViewPointHandler viewpointHandler = new ViewPointHandler();

    private String myVP;

    @Override
    public void init()
    {
        myVP = this.getActionValue();
        // Only logged; the action is not disabled here.
        if(myVP==null)
        {
            logger.error("Missing viewpointID - should be given in the actionValue - failure on action {}", getID());
        }
    }

    @Override
    public void execute()
    {
        if(!viewpointHandler.isReady())
        {
            logger.error("No viewpointhandler attached. Not able to set viewpoint ");
            return;
        }

        if(myVP.equalsIgnoreCase("next"))
        {
            viewpointHandler.nextViewpoint();
        }else if(myVP.equalsIgnoreCase("prev"))
        {
            viewpointHandler.prevViewpoint();
        }else
        {
            viewpointHandler.setViewpoint(myVP);
        }
    }

}
