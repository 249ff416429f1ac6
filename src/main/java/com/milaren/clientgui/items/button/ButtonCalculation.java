/*
 * Runs an external calculation on the picked component, chosen by the action value (the
 * calculation id) and the action type (import or export). The constructor checks both values and
 * fetches the config API, and any failed check turns off the internal enabled flag. On activation
 * a background worker fires a START user action, disables the button, runs the import or export
 * call, and fires STOP itself unless the calculation's rule controller reports auto-input.
 * disableOnOther asks the external calculation API whether this calculation is available for the
 * picked component.
 */
package com.milaren.clientgui.items.button;

import com.milaren.clientgui.actions.item.ItemAction;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.state.RuleSystemHandle;
import com.milaren.core.state.calculation.CalcController;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ButtonCalculation extends ItemButton {

    /**
     * The logger is looked up by this explicit name rather than by the class, so logging
     * configuration has to use this name.
     */
    final private static Logger logger = LoggerFactory
            .getLogger("com.milaren.clientgui.conf.awt.items.ButtonCalculation");
    boolean valid = false;
    private final String id;
    private String calculationID = null;
    private ItemAction.Type calculationType;
    private ConfigAPI configAPI = null;
    /**
     * This flag is separate from the Swing enabled state of the button. It is checked only at the
     * start of the background task, so a button that failed setup still reacts to clicks but does
     * nothing.
     */
    private boolean enabled = true;

    /**
     * Creates a calculation button given the button data.
     * 
     * @param data
     *            the button data
     */
    public ButtonCalculation(ButtonData data) {
        super(data);
        this.id = data.getID();
        // The &= operator always evaluates its right side, so both setters run even when the first
        // fails. Once any check yields false the flag stays false; for example, a missing id
        // followed by a valid type gives true & false & true, which is false.
        this.enabled &= this.setCalculationID(data.getAction().getActionValue());
        // The cast throws ClassCastException if the action type is not an ItemAction.Type.
        this.enabled &= this.setCalculationType((ItemAction.Type) data.getAction().getActionType());
        this.configAPI = getAPI();
        if (this.configAPI == null) {
            logger.error("Developer error, Not able to get the configAPI for the button " + id);
            this.enabled = false;
        }

    }

    private boolean setCalculationID(String calcid) {
        if (calcid == null) {
            logger.error("Missing actionValue for the button {}. The value must be a calculation id", id);
            return false;
        }
        calculationID = calcid;

        return true;
    }

    private boolean setCalculationType(ItemAction.Type actionType) {
        // The type is stored before it is checked, so an invalid type is kept. executeAction then
        // matches neither branch and logs it as unrecognized.
        this.calculationType = actionType;

        if (actionType != ItemAction.Type.CALCULATIONIMPORT && actionType != ItemAction.Type.CALCULATIONEXPORT) {
            logger.error("Actiontype is not valid for the button {} : {}", id, actionType);
            return false;
        }
        return true;
    }

    /**
     * (non-Javadoc)
     * 
     * @see
     * com.milaren.clientgui.items.button.ItemButton#buttonActivated(java.
     * awt.event.ActionEvent)
     */
    public void buttonActivated(ActionEvent e) {
        // The START event, the disabling and the calculation call all happen in doInBackground of
        // the worker that execute() starts, not in the calling listener.
        SimpleSwingWorker doit = new SimpleSwingWorker() {
            protected Void doInBackground() {

                // Returning here before any event is fired means a misconfigured button never
                // sends a START without its matching STOP.
                if (!enabled) {
                    return null;
                }

                // This reference is used later for the auto-input lookup, while each UserAction
                // asks getGenericComponent again.
                BaseComponent currentComponent = getGenericComponent();

                UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, ButtonCalculation.this,
                        getGenericComponent());
                fireUserActionEvent(ua);
                setEnabledWrapper(false);

                executeAction();

                // Without auto-input for this calculation, the end of the
                // calculation is signalled here.
                boolean autoInput = isAutoInput(currentComponent);

                if (!autoInput) {
                    UserAction uas = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, ButtonCalculation.this,
                            getGenericComponent());
                    fireUserActionEvent(uas);
                }
                return null;
            }
        };
        doit.execute();
    }

    /**
     * Returns false when no component is picked, when the API call throws (the exception is
     * logged), or when the type is neither import nor export. It returns true only after
     * outputCalculation or inputCalculation returns normally.
     */
    @Override
    protected boolean executeAction() {

        BaseComponent currentComponent = getGenericComponent();
        if (currentComponent == null) {
            logger.error("No component picked. Can only perform a calculation for a picked component");
            return false;
        }
        if (calculationType == ItemAction.Type.CALCULATIONEXPORT) {
            try {
                configAPI.getExternalCalculationAPI().outputCalculation(currentComponent, calculationID);
                return true;
            } catch (Exception ee) {
                logger.error("Could not perform the calculation on the component " + currentComponent + ". Calculation id "
                        + calculationID, ee);
                return false;
            }
        }
        if (calculationType == ItemAction.Type.CALCULATIONIMPORT) {
            try {
                configAPI.getExternalCalculationAPI().inputCalculation(currentComponent, calculationID);
                return true;
            } catch (Exception ei) {
                logger.error("Could not perform the calculation on the component " + currentComponent + ". Calculation id "
                        + calculationID, ei);
                return false;
            }
        }
        logger.error("Unrecognized calculationtype for the button {}", id);
        return false;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#disableOnOther()
     */

    @Override
    protected boolean disableOnOther() {
        // With no picked component the button is disabled. Otherwise it is disabled exactly when
        // isAvailable reports false for this calculation id.
        if (getGenericComponent() == null) {
            return true;
        }
        boolean available = configAPI.getExternalCalculationAPI().isAvailable(getGenericComponent(), calculationID);
        return !available;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.milaren.clientgui.items.button.ItemButton#reset()
     */
    public void reset() {

    }

    /**
     * Looks up the rule handle stored under the calculation id in the component's state vector.
     * The result is true only when that handle exists, is a calculation rule and its
     * CalcController reports auto-input; a missing handle or any other rule type gives false,
     * which makes buttonActivated fire STOP itself.
     */
    private boolean isAutoInput(BaseComponent currentComponent) {
        boolean autoInput = false;
        RuleSystemHandle ruleHandle = currentComponent.getStateVector().getRuleHandle(calculationID);

        // rule type 3 holds a CalcController
        if (null != ruleHandle && ruleHandle.getRuleType() == ConstraintSetData.RULE_CALCULATION) {
            CalcController c = (CalcController) ruleHandle.getRuleSystem();
            autoInput = c.isAutoInput();
        }

        return autoInput;
    }

}
