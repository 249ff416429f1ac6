/*
 * Clears the configuration held by the GUI controller's manager when executed; the action value is
 * not used.
 */
package com.milaren.clientgui.actions.system;

public class ClearConfigurationAction extends SystemAction
{

    public ClearConfigurationAction()
    {
        super();
    }




    @Override
    public void execute()
    {
        this.getGUIController().getManager().getConfiguration().clearConfiguration();
    }
}
