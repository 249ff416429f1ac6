package com.milaren.clientgui.actions.frame;

/**
 * <p>
 * Show a specific unit (with automatic layout adjustment if needed)
 * </p>
 * <p/>
 * <p/>
 */

public class ShowUnitAction extends FrameAction {

    public void execute() {
        // The action value names the unit to show.
        this.getFrameController().showUnit(this.getActionValue());
    }

}
