/*
 * Opens the about box through the GUI controller when executed.
 */
package com.milaren.clientgui.actions.system;

public class AboutBoxAction extends SystemAction
{

    @Override
    public void execute()
    {
        this.getGUIController().openAboutBox();
    }

}
