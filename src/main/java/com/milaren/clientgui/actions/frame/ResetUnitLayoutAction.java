package com.milaren.clientgui.actions.frame;

/**
 * <p>
 * Resets the view-related properties of a unit
 * </p>
 * <p/>
 */

public class ResetUnitLayoutAction extends FrameAction {

    public void execute() {
        // The action value names the unit whose layout is reset.
        this.getFrameController().resetUnitLayout(this.getActionValue());
    }

}
