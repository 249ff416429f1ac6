package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.ext.ViewPointHandler;
import com.milaren.clientgui.reader.ButtonData;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *    This is a button that turn on/off the viewpointmode on the
 *    focused component (or on the whole scene - depending on it's actionValue-tag).
 */
public class ButtonViewpointMode extends ItemButton {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonViewpointMode");

    private final ViewPointHandler wHandler = new ViewPointHandler();
    boolean valid = false;
    // defines if the viewpointmode should be relative to the current focused component
    boolean releativeToComponent = false;

    /**
     * "true" or "component" (any case) starts in component-relative mode; anything else, including
     * null, starts global.
     */
    public ButtonViewpointMode(final ButtonData data)
    {
        super(data);

        final String actionVal = data.getAction().getActionValue();
        if(actionVal == null) {
            logger.error("Missing viewpointmode - should be given in the actionValue - defaulting to global-mode on button {}",
                    getID());
        } else {
            if(actionVal.equalsIgnoreCase("true") || actionVal.equalsIgnoreCase("component"))
            {
                releativeToComponent = true;
            }
        }
    }

    @Override
    public void buttonActivated(final ActionEvent e)
    {
        final UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_INSTANT, this, "viewpointMode");
        fireUserActionEvent(ua);

        executeAction();
    }

    @Override
    protected boolean executeAction()
    {
        // Each click flips the mode, so the configured value only sets the starting state.
        releativeToComponent = !releativeToComponent;
        wHandler.setRelativeToCurrentComponent(releativeToComponent);
        return true;
    }

    // need a component to visualize a viewpoint for..
    @Override
    protected boolean disableOnNoComponent()
    {
        // The button is disabled for lack of a component only while in component-relative mode.
        return releativeToComponent;
    }

}
