/*
 * Runs a remote action ID, taken from the action value, on the VBIS RemoteIO controller from
 * GUIController, with or without a dialog owned by the main frame. The constructor fetches the
 * controller. create sets the data and then calls init, which reads the ID and an optional dialog
 * flag. execute passes the current context to the controller.
 */
package com.milaren.clientgui.actions;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.core.system.io.RemoteIO;
import com.milaren.reader.ParserUtil;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class VbisAction extends GUIAction {

    public enum Type implements ActionType {

        REFERENCE;

        /**
         * Matching ignores case, and an unknown name logs a warning and falls back to REFERENCE. A
         * null value throws NullPointerException from toUpperCase.
         */
        public static Type parse(String value) {
            try {
                return Type.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException e) {
                logger.warn("Unknown type {}", value);
                return REFERENCE;
            }
        }
    }
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.VbisAction");
    private static final String CONSTANT_DIALOG = "dialog";
    /**
     * Defaults to true; only a "dialog" constant in the extra data can change it.
     */
    private boolean withdialog = true;
    /**
     * the vbisactionID from actionsList
     */
    private String actionValue = null;
    private final RemoteIO ioController;

    public VbisAction() {
        ioController = GUIController.getInstance().getVbisController();

        if (ioController == null) {
            // Marks the action not ready instead of throwing when the distribution has no
            // controller.
            setReady(false);
            logger.warn("No VbisController in distribution");
        }
    }

    @Override
    public void init() {
        actionValue = getActionValue();

        // Without an action ID the action is marked not ready, and the dialog flag keeps its
        // default.
        if (actionValue == null) {
            logger.error("no vbisactionid given on action : {}", this);
            setReady(false);
            return;
        }

        if (hasSupData()) {
            if (getSupData().existConstant(CONSTANT_DIALOG)) {
                withdialog = ParserUtil.parseBoolean(getSupData().getConstantValue(CONSTANT_DIALOG));
            }
        }
    }

    @Override
    public void execute() {
        if (withdialog) {
            ioController.executeWithDialog(GUIController.getInstance().getGUIFrameController().getFrame(), actionValue, getContext());
        } else {
            ioController.execute(actionValue, getContext());
        }
    }

    @Override
    public final ActionClassType getActionClass() {
        return ActionClassType.VBIS;
    }

    public static GUIAction create(ActionData data) {
        logger.warn(DebugController.DEPRECATED, "The VBIS action is deprecated. Please use a systemaction with type VBISACTION instead");
        VbisAction action = new VbisAction();
        action.setData(data);
        // init must follow setData because it reads the action value and extra data through data.
        action.init();
        return action;
    }

}
