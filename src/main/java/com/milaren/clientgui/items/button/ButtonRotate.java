/*
 * Rotates the viewpoint clockwise or counter-clockwise as named by the action value. The button
 * creates a RotateAction, which maps cw to code 1 and ccw to code 2, ignoring case, and on execute
 * calls rotate(-1) for clockwise and rotate(1) for counter-clockwise on a NavigationHandler built
 * from the GUIController's manager.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.ext.NavigationHandler;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ButtonData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonRotate extends ItemButton.ActionItemButton {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonRotate");

    ButtonRotate(ButtonData data) {
        super(data);
    }

    @Override
    protected ItemButton.ItemButtonAction createGUIAction(ActionData data) {
        return new RotateAction(data);
    }

    @Override
    protected boolean disableOnNoComponent() {
        return true;
    }

    private static class RotateAction extends ItemButton.ItemButtonAction {

        private final NavigationHandler navigationHandler = new NavigationHandler(GUIController.getInstance().getManager());

        final private String myWH;

        /**
         * Stays 0 when the action value is missing, because the constructor returns before setting
         * it; execute then logs an unrecognized action.
         */
        private int action;

        final private static int ACTION_ROTATE_CW = 1;
        final private static int ACTION_ROTATE_CCW = 2;

        final private static String[] ACTIONVALUE_NAMES = { "unknown", "cw",
                "ccw" };

        /**
         * Scans from the end down to index 1, so the unknown entry is never matched: CCW gives 2,
         * cw gives 1, and anything else gives 0.
         */
        private final static int rotateactionValue(String av) {
            for (int i = ACTIONVALUE_NAMES.length - 1; i > 0; i--) {
                if (ACTIONVALUE_NAMES[i].equalsIgnoreCase(av))
                    return i;
            }
            return 0;
        }

        public RotateAction(ActionData data) {
            super(data);
            this.myWH = data.getActionValue();

            if (myWH == null) {
                logger.error("Missing rotationdirection  - should be given in the actionValue - failure on button {}",
                        getID());
                return;
            }

            this.action = rotateactionValue(myWH);
        }

        @Override
        public void execute() {

            // Checked on every call, so while the handler is not ready each rotation is skipped
            // with a log entry.
            if (!navigationHandler.isReady()) {
                logger.error("no navigationHandler found. Doing nothing");
                return;
            }

            switch (action) {
            case ACTION_ROTATE_CW:
                navigationHandler.rotate(-1);
                break;
            case ACTION_ROTATE_CCW:
                navigationHandler.rotate(1);
                break;
            default:
                logger.error("unrecognized action : {}", action);
                break;

            }
        }
    }
}
