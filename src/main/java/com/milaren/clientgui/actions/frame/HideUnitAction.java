package com.milaren.clientgui.actions.frame;

/**
 * <p>
 * Hide a unit
 * </p>
 * <p/>
 */

public class HideUnitAction extends FrameAction {

    public void execute() {
        // The action value names the unit to hide.
        this.getFrameController().hideUnit(this.getActionValue());
    }

}
