package com.milaren.clientgui.actions.frame;

/**
 * <p/>
 * Trigger to show the debug gui
 * <p/>
 */

public class ShowDebugGUIAction extends FrameAction {

    /**
     * Needs no action value; it only opens the debug GUI.
     */
    public void execute() {
        this.getFrameController().showDebugGUI();
    }

    @Override
    public boolean isReady() {
        // Always reports ready, even when no frame controller is attached.
        return true;
    }

}
