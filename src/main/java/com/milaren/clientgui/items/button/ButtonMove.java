/*
 * Moves the viewpoint one step in a direction named by the button's action value. The button
 * creates a MoveAction for its action data; the action maps the value to a numeric code once in
 * its constructor and, on execute, sends the matching Movable constant to a NavigationHandler
 * built from the GUIController's manager. Up and down go through move, while the back, front, left
 * and right codes go through moveInViewDirection.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.ext.NavigationHandler;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.Movable;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple button that moves the viewpoint in the direction given by the action
 * value.
 * 
 */
public class ButtonMove extends ItemButton.ActionItemButton {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.ButtonMove");

    public ButtonMove(ButtonData data) {
        super(data);
    }

    @Override
    protected ItemButton.ItemButtonAction createGUIAction(ActionData data) {
        return new MoveAction(data);
    }

    @Override
    protected boolean disableOnNoComponent() {
        return true;
    }

    private static class MoveAction extends ItemButton.ItemButtonAction {

        final private String myWH;
        private final int moveaction; // Holds the status for the action to perform
        /**
         * Each MoveAction builds its own NavigationHandler when it is constructed.
         */
        private final NavigationHandler navigationHandler = new NavigationHandler(GUIController.getInstance().getManager());

        private final static String ACTIONSTR_MOVEUP = "moveup";
        private final static String ACTIONSTR_MOVEDOWN = "movedown";
        private final static String ACTIONSTR_MOVEBACK = "movebackward";
        private final static String ACTIONSTR_MOVEFRONT = "moveforward";
        private final static String ACTIONSTR_MOVELEFT = "moveleft";
        private final static String ACTIONSTR_MOVERIGHT = "moveright";
        private final static String ACTIONSTR_MOVEFREE = "movefree";

        private final static int MOVEACTION_UP = 1;
        private final static int MOVEACTION_DOWN = 2;
        private final static int MOVEACTION_BACK = 3;
        private final static int MOVEACTION_FRONT = 4;
        private final static int MOVEACTION_LEFT = 5;
        private final static int MOVEACTION_RIGHT = 6;
        private final static int MOVEACTION_FREE = 7;
        /**
         * Each move code is its index in this array; index 0 is the unknown entry.
         */
        private final static String[] ACTIONVALUE_NAMES = { "UNKNOWN",
                ACTIONSTR_MOVEUP, ACTIONSTR_MOVEDOWN, ACTIONSTR_MOVEBACK,
                ACTIONSTR_MOVEFRONT, ACTIONSTR_MOVELEFT, ACTIONSTR_MOVERIGHT,
                ACTIONSTR_MOVEFREE };

        /**
         * Searches from the last entry down to index 1, so UNKNOWN is never matched, and compares
         * ignoring case: MoveLeft gives 5, while left matches no name and gives 0.
         */
        private final static int moveactionValue(String av) {
            for (int i = ACTIONVALUE_NAMES.length - 1; i > 0; i--) {
                if (ACTIONVALUE_NAMES[i].equalsIgnoreCase(av))
                    return i;
            }
            return 0; // ActionValue is null or in an unrecognized format.
            // Return 0 -> Unknown.
        }

        MoveAction(ActionData data) {
            super(data);

            myWH = data.getActionValue();
            // The code is computed once here, so every later call to execute reuses it.
            moveaction = moveactionValue(myWH);
        }

        @Override
        public void execute() {
            logger.trace(DebugController.MARK, "my viewPoint id  {}", myWH);
            // Without a ready handler the action logs and returns before any move.
            if (!navigationHandler.isReady()) {
                logger.error("no movehandler found. Doing nothing");
                return;
            }

            switch (moveaction) {
            case MOVEACTION_UP:
                navigationHandler.move(Movable.MOVEUP);
                break;
            case MOVEACTION_DOWN:
                navigationHandler.move(Movable.MOVEDOWN);
                break;
            case MOVEACTION_BACK:
                navigationHandler.moveInViewDirection(Movable.MOVEBACK);
                break;
            case MOVEACTION_FRONT:
                navigationHandler.moveInViewDirection(Movable.MOVEFRONT);
                break;
            case MOVEACTION_LEFT:
                navigationHandler.moveInViewDirection(Movable.MOVELEFT);
                break;
            case MOVEACTION_RIGHT:
                navigationHandler.moveInViewDirection(Movable.MOVERIGHT);
                break;
            case MOVEACTION_FREE:
                navigationHandler.moveInViewDirection(Movable.MOVEBACK);
                break;
            // The unknown code 0 falls here and does nothing, without logging.
            default:
                break;
            }
        }
    }
}
