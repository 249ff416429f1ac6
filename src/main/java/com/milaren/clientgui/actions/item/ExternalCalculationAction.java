/*
 * Runs an import or export calculation, identified by the action value, on the component held in
 * the action context, through the configuration's external calculation API. init stores the
 * calculation id and checks that the action type is one of the two calculation types. isReady also
 * needs a context component and asks the API whether the calculation is available for it. execute
 * chooses the input or output call by type and logs, rather than propagates, any exception that
 * call throws.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.core.ExternalCalculationAPI;
import com.milaren.core.api.BaseComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalCalculationAction extends ItemAction{

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ExternalCalculationAction");

    /**
     * Stored even when it is not a calculation type, in which case execute falls through to its
     * error branch.
     */
    private ItemAction.Type calculationType;
    private String calculationID;

    /**
     * While set, isReady returns false; init sets it when no calculation id is given.
     */
    private boolean invalid = false;

    @Override
    public void init() {
        calculationID = getActionValue();

        if (calculationID == null) {
            logger.error("Specify calculationid usign the actionvalue on {}", getID());
            invalid = true;
            return;
        }
        invalid &= !setCalculationType((ItemAction.Type) getActionType());
    }

    private boolean setCalculationType(ItemAction.Type actionType) {
        calculationType = actionType;
        if (actionType != ItemAction.Type.CALCULATIONIMPORT && actionType != ItemAction.Type.CALCULATIONEXPORT) {
            logger.error("Actiontype is not valid for the button {} : {}", getID(), actionType);
            return false;
        }
        return true;
    }

    /**
     * Looked up through the GUI controller's manager on each call rather than kept in a field.
     */
    private ExternalCalculationAPI getAPI() {
        return GUIController.getInstance().getManager().getConfigAPI().getExternalCalculationAPI();
    }

    @Override
    public void execute() {
        BaseComponent currentComponent = getContext().getComponent();
        if (currentComponent == null) {
            logger.error("No component picked. Can only performe calculation for a picked component");
            return;
        }
        // EXPORT goes to outputCalculation and IMPORT to inputCalculation, each with the same
        // component and calculation id.
        if (calculationType == ItemAction.Type.CALCULATIONEXPORT) {
            try {
                getAPI().outputCalculation(currentComponent, calculationID);
            } catch (Exception ee) {
                logger.error("Could not perform the calculation on the component " + currentComponent + ". Calculation id " + calculationID ,ee);
            }
        } else if (calculationType == ItemAction.Type.CALCULATIONIMPORT) {
            try {
                getAPI().inputCalculation(currentComponent, calculationID);
            } catch (Exception ei) {
                logger.error("Could not perform the calculation on the component " + currentComponent + ". Calculation id " + calculationID ,ei);
            }
        } else {
            logger.error("Unrecognized calculationtype for the action {}", getID());
        }
    }

    @Override
    public boolean isReady() {
        if (invalid) {
            return false;
        }
        if (getContext().getComponent() == null) {
            return false;
        }
        return getAPI().isAvailable(getContext().getComponent(), calculationID);
    }
}
