/*
 * Passes the action value to the frame controller's full-screen setting.
 */
package com.milaren.clientgui.actions.frame;

public class SetFullScreenAction extends FrameAction {

    public void execute() {
        this.getFrameController().setFullScreen(this.getActionValue());
    }

}
