/*
 * Runs the action value as an operating-system command through Runtime.exec. The command is
 * started from the worker that executeOnWorker provides.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;

import java.awt.event.ActionEvent;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class runs the command given in the action value.
 * 
 */
public class ButtonExecute extends ItemButton {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonExecute");

    private String cmdCommand = null;

    public ButtonExecute(ButtonData args) {
        super(args);
        this.cmdCommand = args.getActionValue();
        // A missing value is only logged; the button is not disabled and cmdCommand stays null.
        if (cmdCommand == null)
            logger.error("Missing actionValue - failure on button {}", getID());

    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.milaren.clientgui.items.button.ItemButton#buttonActivated(java.
     * awt.event.ActionEvent)
     */
    public void buttonActivated(ActionEvent e) {
        executeOnWorker(UserAction.TYPE_NOTDEFINED, "Button_executing");
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#executeAction()
     */
    public boolean executeAction() {
        try {

            // exec(String) splits the command on whitespace without a shell and returns once the
            // process has started, without waiting for it. Only IOException is caught below; a
            // null command makes exec throw NullPointerException.
            Runtime.getRuntime().exec(cmdCommand);

            return true;
        } catch (IOException e1) {
            logger.error("The button " + getID() + " failed in executing the command " + cmdCommand + " ", e1);
            return false;
        }
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#reset()
     */
    public void reset() {
        // do nothing....

    }

}
