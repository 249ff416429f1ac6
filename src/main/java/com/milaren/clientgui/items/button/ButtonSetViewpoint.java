package com.milaren.clientgui.items.button;

import com.milaren.clientgui.ext.ViewPointHandler;
import com.milaren.clientgui.reader.ButtonData;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         The button that corresponds to the action "SetViewpoint".
 *         This button actually will iterate over the viewpoints of a component
 *         and change the visual viewpoint according to it's actions value.
 *         In case the actions value is either "next" or "prev" it will simply
 *         cycle through the first ... last viewpoint.
 */
public class ButtonSetViewpoint extends ItemButton {

    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonSetViewpoint");

    private final ViewPointHandler viewpointHandler = new ViewPointHandler();
    private final String myVP;

    public ButtonSetViewpoint(final ButtonData data) {
        super(data);

        // "next" and "prev" (any case) cycle the viewpoints; any other value is used as a
        // viewpoint id.
        myVP = data.getAction().getActionValue();

        if (myVP == null) {
            logger.error("Missing viewpointID - should be given in the actionValue - failure on button {}", getID());
        }

    }

    @Override
    public void buttonActivated(final ActionEvent e) {
        executeAction();
    }

    @Override
    protected boolean executeAction() {
        if (!viewpointHandler.isReady()) {
            logger.error("No viewpointhandler attached. Not able to set viewpoint ");
            return false;
        }

        // A null action value is only logged in the constructor; reaching this line with it null
        // throws.
        if (myVP.equalsIgnoreCase("next")) {
            viewpointHandler.nextViewpoint();
        } else if (myVP.equalsIgnoreCase("prev")) {
            viewpointHandler.prevViewpoint();
        } else {
            viewpointHandler.setViewpoint(myVP);
        }
        return true;
    }
}
