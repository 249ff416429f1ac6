/*
 * Base for actions that change the GUI frame (unit visibility, layout, full screen, debug view)
 * through the frame controller. The nested Type enum turns a configured name into a constant, with
 * UNKNOWN as the fallback. create() picks the concrete subclass for a type, attaches the
 * singleton's frame controller and the action data, and then calls init(). The controller must be
 * attached before init(), because the base init() disables the action when none is present.
 */
package com.milaren.clientgui.actions.frame;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.GUIFrameController;
import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.ActionType;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Performs a frame action (setting parameters on the gui frame). Conversion from
 * string and attached parameter implemented in subclasses.
 * <p/>
 */
public abstract class FrameAction extends GUIAction {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.FrameAction");

    public enum Type implements ActionType {
        SHOWUNIT,
        HIDEUNIT,
        RESETUNITLAYOUT,
        SETUNITLAYOUT,
        SETFULLSCREEN,
        SHOWUNITLIST,
        SHOWDEBUGGUI,
        UNKNOWN; // <-- always keep last!
    
        public static Type parse(String value) {
            try {
                // Upper-casing first lets "showUnit" and "showunit" both resolve to SHOWUNIT.
                return Type.valueOf(value.toUpperCase());
            }
            catch (IllegalArgumentException e) {
                logger.error("Unknown type {}", value);
                // An unrecognised name is logged and becomes UNKNOWN instead of throwing, and
                // create() turns UNKNOWN into a null action.
                return Type.UNKNOWN;
            }
        }
    
    }

    // the attached frame controller
    private GUIFrameController framecontroller = null;


    @Override
    public void init() {
        // Subclasses that override init() replace this check unless they call it themselves.
        if (framecontroller == null) {
            logger.error("DEVERROR - no framecontroller attached. Disabling : {}", this.toString());
            this.setReady(false);
        }
    }

    /**
     * Declared final so every frame action reports GUIFRAME, whatever the subclass.
     */
    public final ActionClassType getActionClass() {
        return ActionClassType.GUIFRAME;
    }

    /**
     * @return the attached FrameController instance
     */
    protected GUIFrameController getFrameController() {
        return this.framecontroller;
    }

    /**
     * Attaches the FrameController instance this action works on
     *
     * @param fc instance
     */
    public void setFrameController(GUIFrameController fc) {
        this.framecontroller = fc;
    }

    // *******************************************
    // STATIC CREATE

    public static GUIAction create(ActionData data) {
        FrameAction action = null;
        // Assumes the data carries a FrameAction.Type; any other ActionType implementation fails
        // this cast with a ClassCastException.
        final Type type = (Type) data.getActionType();
        switch (type) {
            case SHOWUNITLIST:
                action = new ShowUnitListAction();
                break;
            case SHOWUNIT:
                action = new ShowUnitAction();
                break;
            case HIDEUNIT:
                action = new HideUnitAction();
                break;
            case RESETUNITLAYOUT:
                action = new ResetUnitLayoutAction();
                break;
            case SETFULLSCREEN:
                action = new SetFullScreenAction();
                break;
            case SETUNITLAYOUT:
                action = new SetUnitLayoutAction();
                break;
            case SHOWDEBUGGUI:
                action = new ShowDebugGUIAction();
                break;
            // Reached for UNKNOWN, which leaves action null.
            default:
                logger.error("Unknown action {}", type);
                break;
        }
        // Callers get null here and must check for it before use.
        if (action == null) {
            logger.error("no action created for : {}/{}", type, data.getName());
            return action;
        }
        // attach the frame controller and the action data
        action.setFrameController(GUIController.getInstance().getGUIFrameController());
        action.setData(data);
        action.init();
        return action;
    }

}
