package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.reader.ParserUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to wait a specified time.
 */
public class WaitAction extends SystemAction {

    /**
     * The system logger.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.system.WaitAction");

    /** Constant for Dialog */
    private static final String CONSTANT_DIALOG = "dialog";
    /** Constant for MAX */
    private static final String CONSTANT_MAX = "maxtime";
    /** Constant for MIN */
    private static final String CONSTANT_MIN = "mintime";
    /** Constant for EVENTTYPE */
    private static final String CONSTANT_EVENTTYPE = "eventtype";

    /** Wait with Dialog. */
    private boolean withdialog = true;
    /** waittime. */
    private int waittime = 0;
    /** Maxtime for wait. */
    private int maxtime = 0;
    /** MinTime for wait. */
    private int mintime = 0;
    /** Event for a Wait. */
    private String eventtype = null;

    @Override
    public void init() {
        // Each setting is optional; an absent constant keeps the field default, for example
        // withdialog stays true.
        if (hasSupData()) {
            if (getSupData().existConstant(CONSTANT_DIALOG)) {
                withdialog = ParserUtil.parseBoolean(getSupData().getConstantValue(CONSTANT_DIALOG));
            }

            if (getSupData().existConstant(CONSTANT_MAX)) {
                maxtime = ParserUtil.parseInt(getSupData().getConstantValue(CONSTANT_MAX));
            }

            if (getSupData().existConstant(CONSTANT_MIN)) {
                mintime = ParserUtil.parseInt(getSupData().getConstantValue(CONSTANT_MIN));
            }

            if (getSupData().existConstant(CONSTANT_EVENTTYPE)) {
                eventtype = getSupData().getConstantValue(CONSTANT_EVENTTYPE);
            }
        }
        // The action value is the wait in milliseconds, as passed to Thread.sleep; "500" waits
        // half a second.
        if (getActionValue() != null) {
            waittime = ParserUtil.parseInt(getActionValue());
        }
    }


    @Override
    public void execute() {
        // Only the dialog-less mode sleeps here, blocking the calling thread; with a dialog
        // nothing is done by this method.
        if (!withdialog) {
            try {
                Thread.sleep(waittime);
            } catch (InterruptedException e) {
                // The interrupt is logged and the wait ends early; the interrupted flag is not
                // restored.
                logger.error("Sleep unexpectedly interrupted.", e);
            }

        }
    }

    /**
     * This is the method to be used for the Factory.
     * @param data the data
     * @return the GUI action
     */
    public static GUIAction create(ActionData data) {
        // Built outside SystemAction.create, which has no WAIT case.
        WaitAction action = new WaitAction();
        action.setData(data);
        action.init();
        return action;
    }

}
