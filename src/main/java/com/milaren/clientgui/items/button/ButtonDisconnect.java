/*
 * Disconnects the role named by the action value from the picked component. The constructor
 * registers that role id as the button's variable name, and disableOnOther disables the button
 * when the inherited state control is missing or none. Activation runs executeAction through
 * executeOnWorker with an undefined user action type.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.ComponentBase;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A button to execute disconnects (a "disconnect role var").
 */
public class ButtonDisconnect extends ItemButton {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonDisconnect");

    private String roleID = null;

    public ButtonDisconnect(ButtonData args) {
        super(args);
        this.roleID = args.getAction().getActionValue();
        // When the action value is missing, the button is disabled and no variable name is set, so
        // roleID stays null.
        if (roleID == null) {
            logger.error("Missing actionValue for the action {}", args);
            this.setEnabledWrapper(false);
        } else
            super.setVarName(roleID);
    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.milaren.clientgui.items.button.ItemButton#buttonActivated(java.
     * awt.event.ActionEvent)
     */
    public void buttonActivated(ActionEvent e) {
        executeOnWorker(UserAction.TYPE_NOTDEFINED, "disconnecting");
    }

    @Override
    protected boolean executeAction() {
        BaseComponent gc = getGenericComponent();
        ((ComponentBase) gc).disconnectRole(this.roleID);
        return true;
    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.milaren.clientgui.items.button.ItemButton#disableOnNoComponent
     * ()
     */
    @Override
    protected boolean disableOnNoComponent() {
        return true;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#disableOnOther()
     */

    @Override
    protected boolean disableOnOther() {

        // if the value of the roleVar is none then the role is not occupied
        StateControl sc = getStateControl();

        // The button is disabled both when no state control is found and when the role variable
        // holds none.
        return (sc == null || sc.isNone());
    }
}
