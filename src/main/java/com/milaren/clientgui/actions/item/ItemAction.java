/*
 * Base for GUI actions of the item class, plus the factory that builds them. create maps the
 * action type to a concrete subclass, hands it the action data and then calls init; types without
 * a branch, and unrecognized custom names, yield null after logging. Subclasses read their
 * settings in init from the data set here.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.ActionType;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.utils.browse.BrowserLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ItemAction extends GUIAction {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ItemAction");

    /**
     * Both CALCULATIONEXPORT and CALCULATIONIMPORT map to the same class, which tells them apart
     * by the stored type.
     */
    public enum Type implements ActionType {
        ADDCOMPONENT, CALCULATIONEXPORT, CALCULATIONIMPORT, CUSTOM, DELETE, DISCONNECT, EXECUTE, FRAMECONTROLLERUPDATE, INSERT, MOVE, PAN, FIT, PICK, ROTATE, RUNEXPORTER, SETVARIABLE, SETVIEWPOINT, SETVIEWPOINTMODE, SHIFTVIEWPOINT, SHOWPANEL, SHOWTAB, UPDATE, URL, ZOOM, SETVISUALPARAMETERS, ENABLERULESYSTEM, UNKNOWN;


        public static Type parse(String value) {
            try {
                // Matching ignores case; unrecognized text becomes UNKNOWN instead of propagating
                // the exception.
                return Type.valueOf(value.toUpperCase());
            } catch (IllegalArgumentException e) {
                logger.error("Unknown type {}", value);
                return Type.UNKNOWN;
            }
        }
    }


    @Override
    public final ActionClassType getActionClass() {
        return ActionClassType.ITEM;
    }

    /**
     * Create action based on actionData. This function calls the init-function on the created action.
     *
     * @param data Data from button-tag
     * @return the initialized action, or null if no action could be created
     */
    public static GUIAction create(ActionData data) {
        ItemAction action = null;
        // The cast assumes the data was parsed with this Type enum.
        Type type = (Type) data.getActionType();
        switch (type) {
            case SHOWTAB:
                action = new ShowTabAction();
                break;
            case SHOWPANEL:
                action = new ShowPanelAction();
                break;
            case SETVIEWPOINT:
                action = new SetViewpointAction();
                break;
            case PICK:
                action = new PickComponentAction();
                break;
             case FIT:
                action = new FitComponentAction();
                break;
            case SETVARIABLE:
                action = new SetVariableAction();
                break;
            case RUNEXPORTER:
                action = new RunExporterAction();
                break;
            case URL:
                // A new launcher is made for each action and given to it through the constructor.
                BrowserLauncher browser = new BrowserLauncher();
                action = new BrowseUrlAction(browser);
                break;
           case DELETE:
                action = new DeleteComponentAction();
                break;
            case ADDCOMPONENT:
                action = new CreateAndInsertAction();
                break;
            case CUSTOM:
                action = createCustomAction(data);
                break;
            case SETVISUALPARAMETERS:
                action = new SetVisualParametersAction();
                break;
            case CALCULATIONEXPORT:
            case CALCULATIONIMPORT:
                action = new ExternalCalculationAction();
                break;
			case ENABLERULESYSTEM:
				action = new EnableRuleSystemAction();
				break;
            // Enum values without a branch above, such as MOVE, ZOOM or UNKNOWN, land here and
            // produce null.
            default:
                logger.error("implementation of this actiontype has not yet been implemented in the general setup : {}", type);
                break;

        }
        if (action == null) {
            // some actions may return null:
            logger.error("no action created for : {}", data);
            return action;
        }
        // Data must be set before init, because init reads the action value and extra data from
        // it.
        action.setData(data);
        action.init();
        return action;
    }

    private static ItemAction createCustomAction(ActionData data) {
        String custom = data.getActionValue();
        // "populate" is the only custom name recognized, and the comparison is case-sensitive.
        if (custom.equals("populate")) { // Hardcoded custom action
            return new ActionPopulate();
        } else {
            logger.error("No custom action with that name: {}", custom);
            return null;
        }
    }


}
