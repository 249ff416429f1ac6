/*
 * Enables a button for components whose actor type is a key in the "rolepath" table of the
 * button's extra data. On activation it asks every frame controller of the picked component to
 * update its frame component. The table values are only checked for presence: a non-null entry for
 * the component's actor type allows the update, and otherwise a warning is logged. Work runs
 * through executeOnWorker with a SET_VALUE user action.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Dataset;
import com.milaren.core.frame.FrameController;
import com.milaren.util.debug.DebugController;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Updates the frame components of the picked component.
 */

public class ButtonFrameControllerUpdate extends ItemButton {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonFrameControllerUpdate");

    // hardcoded id of the rolePath table
    private static final String ROLEPATH = "rolepath";

    /**
     * Keys are actor types and values are role paths. The value is only tested for null.
     */
    private final Map<String, String> toaRolePath;

    public ButtonFrameControllerUpdate(ButtonData data) {
        super(data);
        Dataset ds = data.getExtraData();
        // A missing table is only logged, and getTableAsMap is still called on it.
        if (!ds.existTable(ROLEPATH))
            logger.error(DebugController.MODEL, "Missing table under the button {} - table id must be {}", getID(), ROLEPATH);

        toaRolePath = ds.getTableAsMap(ROLEPATH);

    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.milaren.clientgui.items.button.ItemButton#buttonActivated(java.
     * awt.event.ActionEvent)
     */
    public void buttonActivated(ActionEvent e) {
        executeOnWorker(UserAction.TYPE_SET_VALUE, this);
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#executeAction()
     */
    protected boolean executeAction() {
        // The cast throws ClassCastException if the picked component is not a ComponentState.
        ComponentState currentComponent = (ComponentState) getGenericComponent();

        String toa = currentComponent.getTypeOfActor();
        // Example: with the table {"pump" -> "a/b"}, a component of type "pump" updates all its
        // frame controllers, while a "valve" only logs a warning. Both cases return true.
        String rolePath = toaRolePath.get(toa);
        if (rolePath != null) {
            for (FrameController fc : currentComponent.getFrameControllers()) {
            	fc.updateFrameComponent();
            }
        } else {
            logger.warn("Not able to lookup a rolePath in table rolePath. Lookup with the toa {}", toa);
        }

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

    protected boolean disableOnOther() {
        // With no picked component, the button is disabled.
        ComponentState currentComponent = (ComponentState) getGenericComponent();

        if (currentComponent == null)
            return true;

        // The loop does not break, so it checks every key, and any single match sets found. The
        // match uses isTypeOfActor here, while executeAction looks up the exact string from
        // getTypeOfActor.
        boolean found = false;
        Set<Map.Entry<String, String>> entrySet = toaRolePath.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            if (currentComponent.isTypeOfActor(key))
                found = true;
        }
        return !found;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#reset()
     */
    public void reset() {
        // Reset recomputes the button state through update() instead of clearing any fields.
        update();
    }

}
