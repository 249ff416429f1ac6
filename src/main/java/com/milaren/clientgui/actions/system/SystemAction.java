/*
 * Maps system action names to enum constants and builds the matching action object from parsed
 * action data. Type.parse turns a configuration string into a constant, falling back to UNKNOWN.
 * The create method switches on the data's action type to pick a concrete subclass, taking
 * collaborators such as the complete controller, dialog controller and component clipboard from
 * the GUIController instance. Each created action gets its data set before init runs, and create
 * returns null when no subclass matches.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.DialogController;
import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.ActionType;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.core.complete.CompleteController;
import com.milaren.core.saveload.clipboard.ComponentClipboard;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract base class for any system action.
 */
public abstract class SystemAction extends GUIAction {

    /**
     * The system logger.
     */
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.system.SystemAction");

    /** Enum class containing all constant. */
    public enum Type implements ActionType {

        /** Browse. */
        BROWSE,
        /** Complete. */
        COMPLETE,
        /** Copy. */
        COPY,
        /** Exit. */
        EXIT,
        /** Loadlocal. */
        LOADLOCAL,
        /** Loadremote. */
        LOADREMOTE,
        /** Measure. */
        MEASURE,
        /** Measurement switch. */
        MEASUREMENTSWITCH,
        /** Paste. */
        PASTE,
        /** Paste free. */
        PASTEFREE,
        /** Refreshdatasource. */
        REFRESHDATASOURCE,
        /** Reset. */
        RESET,
        /** Resetdatasource. */
        RESETDATASOURCE,
        /** Resetexceptworld. */
        RESETEXCEPTWORLD,
        /** Saveexporter. */
        SAVEEXPORTER,
        /** Savelocal. */
        SAVELOCAL,
        /** Saveremote. */
        SAVEREMOTE,
        /** Showabout. */
        SHOWABOUT,
        /** Vbisaction. */
        VBISACTION,
        /** Runscript. */
        RUNSCRIPT,
        /** Executenative. */
        EXECUTENATIVE,
        /**
         * WAIT has no case in create below, so create yields null for it; WaitAction has its own
         * create method.
         */
        WAIT,
        SCREENSHOT,
        MULTISELECTION,
        GENERATE,
        /**
         * Returned by parse for any name that matches no constant; create has no case for it and
         * returns null.
         */
        UNKNOWN;


        /**
         * Get the system action enum for a specific system action string.
         * @param value the value String
         * @return the type corresponding to name String
         */
        public static Type parse(String value) {
            try {
                // Upper-casing makes matching case-insensitive, so "loadLocal" gives LOADLOCAL. A
                // null value throws NullPointerException here, which the catch below does not
                // handle.
                return Type.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException e) {
                // valueOf throws IllegalArgumentException for an unmatched name; it is logged and
                // UNKNOWN is returned instead of the exception propagating.
                logger.error("Unknown type of systemaction {}", value);
                return UNKNOWN;
            }

        }

    };


    /**
     * Get the GUI controller.
     * @return the GUI controller
     */
    protected GUIController getGUIController() {
        // Protected and non-final, so a subclass can override where its controller comes from.
        return GUIController.getInstance();
    }


    /**
     * Initialises the action.
     */
    @Override
    public void init() {

    }

    /**
     * Final, so every subclass reports SYSTEM regardless of its concrete type.
     */
    @Override
    public final ActionClassType getActionClass() {
        return ActionClassType.SYSTEM;
    }

    /**
     * This is the method to be used for Factory.
     * @param data the data
     * @return the gUI action
     */
    public static GUIAction create(ActionData data) {
        SystemAction action = null;
        // The cast expects a SystemAction.Type; any other ActionType throws ClassCastException,
        // and a null type makes the switch throw NullPointerException.
        SystemAction.Type type = (SystemAction.Type) data.getActionType();
        switch (type) {
            case COMPLETE:
                // The complete action receives both collaborators through its constructor, read
                // from the controller when create runs.
                CompleteController completeController = GUIController.getInstance().getManager().getCompleteController();
                DialogController dialogController = GUIController.getInstance().getDialogController();
                action = new CompleteAction(completeController, dialogController);
                break;
            case RESET:
                action = new ResetConfigurationAction();
                break;
            case RESETEXCEPTWORLD:
                action = new ClearConfigurationAction();
                break;
            case SHOWABOUT:
                action = new AboutBoxAction();
                break;
            case LOADLOCAL:
                action = new LoadLocalAction();
                break;
            case SAVELOCAL:
                action = new SaveLocalAction();
                break;
            case SCREENSHOT:
                action = new ScreenshotAction();
                break;
            case SAVEEXPORTER:
                action = new SaveExporterAction();
                break;
            case MEASURE:
                action = new MeasurementAction();
                break;
            case MEASUREMENTSWITCH:
                action = new MeasurementSwitchAction();
                break;
            case BROWSE:
                action = new BrowseForValueAction();
                break;
            case RESETDATASOURCE:
                action = new ResetDatasourceAction();
                break;
            case REFRESHDATASOURCE:
                action = new RefreshDatasourceAction();
                break;
            case EXIT:
                action = new ExitAction();
                break;
            // Three types share one class, which can still tell them apart through the action data
            // set below.
            case VBISACTION:
            case SAVEREMOTE:
            case LOADREMOTE:
                action = new IORemoteAction();
                break;
            case RUNSCRIPT:
                action = new RunScriptAction();
                break;
            case EXECUTENATIVE:
                action = new ExecuteNativeAction();
                break;
            case COPY:
                // Copy and both paste variants each receive the manager's clipboard at creation.
                action = new CopyAction(getClipboard());
                break;
            case PASTE:
                action = new PasteAction(getClipboard());
                break;
            case PASTEFREE:
                action = new PasteFreeAction(getClipboard());
                break;
            case MULTISELECTION:
                action = new MultiSelectionAction();
                break;
            case GENERATE:
                action = new GenerateAction();
                break;
            // Reached only by WAIT and UNKNOWN, the two constants without a case.
            default:
                logger.error("Unknown action {}", type);
                break;
        }

        // Callers get null and must check for it; this second log line adds the data name to show
        // which configured action failed.
        if (action == null) {

            logger.error("no action created for : {}/{}", type, data.getName());
            return action;
        }


        // Data must be set before init, because subclasses such as WaitAction read the action
        // value and constants from it during init.
        action.setData(data);
        action.init();
        return action;
    }

    /**
     * Looked up on every call, so each clipboard action gets whatever clipboard the manager holds
     * when it is created.
     */
    private static final ComponentClipboard getClipboard() {
        return GUIController.getInstance().getManager().getClipboard();
    }
}
