/*
 * Creates a component from a configured reference using values taken from the action's input, and
 * inserts it through an insert control on the context component. When an increase variable is
 * configured, it first searches the components already under that control. If one has state values
 * that agree with the input, its increase variable is raised instead of inserting a new component.
 * Input values arrive through `inputUpdated`, are renamed through the optional `variablemap` table
 * and stored in `varValueMap`. Both the match test and component creation read that map. `init`
 * must succeed before `execute`, because `execute` relies on `insertVar`, `componentRef` and
 * `increaseVar`.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.reader.ActionInput;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.constants.ControlType;
import com.milaren.core.state.InsertControl;
import com.milaren.core.state.StateCollator;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.debug.DebugController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create and insert new component into a component controlled by an insertor. If an
 * 'increasevar' is given and a matching component already exists, that component's
 * increase variable is raised instead. If no table 'variablemap' is attached, then the variable names
 * to be set to the new component will correspond to the input ones. So, you then need
 * to know the actual variable names of the component.
 * <p/>
 */
public class CreateAndInsertAction extends ItemAction {

    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.CreateAndInsertAction");

    private static final String CONSTANT_INSERTVAR = "insertvar";
    private static final String CONSTANT_COMPONENTREF = "componentref";
    private static final String CONSTANT_INCREASEVAR = "increasevar";
    private static final String TABLE_VARIABLEMAP = "variablemap";

    /**
     * Current input values, keyed by the component's variable IDs. The map is empty until input
     * arrives and again whenever input becomes null.
     */
    private Map<String, String> varValueMap = Collections.EMPTY_MAP;

    private String insertVar = null;
    private String componentRef = null;
    private String increaseVar = null;

    /**
     * Maps input column names to variable IDs. It stays null when no `variablemap` table is given,
     * and then names pass through unchanged.
     */
    private Map<String, String> columnToVariableMap = null;

    /**
     * Keys found in the table are renamed and all others are kept. For example, table
     * `{qty→amount}` with input `{qty=2, name=x}` gives `{amount=2, name=x}`. If two keys map to
     * the same ID, the one iterated last wins, and `HashMap` order is unspecified.
     */
    private Map<String, String> mapParameternames(Map<String, String> inputMap) {
        if (this.columnToVariableMap == null) {
            // return as it is
            return inputMap;
        }
        // create a new map
        Map<String, String> map = new HashMap();
        for (String key : inputMap.keySet()) {
            String varid = key;
            String value = inputMap.get(key);
            if (this.columnToVariableMap.containsKey(key)) {
                varid = this.columnToVariableMap.get(key);
            }
            map.put(varid, value);
        }
        return map;
    }

    public void init() {
        if (!this.hasSupData()) {
            logger.error("no setup data supplied. Unable to work : {}", this.toString());
            return;
        }
        boolean ok = initData();
        this.setReady(ok);
    }

    protected void inputUpdated() {
        this.updateVariableMap(this.getInput());
    }

    private void updateVariableMap(ActionInput input) {
        if (input != null) {
            // The cast assumes the input is a `ComponentVarsInput`. Any other `ActionInput` type
            // throws `ClassCastException`.
            ComponentVarsInput componentVarsInput = (ComponentVarsInput) input;
            final Map<String, String> parameterMap = componentVarsInput.getVars();
            this.varValueMap = mapParameternames(parameterMap);
        }
        else {
            this.varValueMap = Collections.EMPTY_MAP;
        }
    }

    private boolean initData() {
        Dataset data = this.getSupData();
        if (!data.existConstant(CONSTANT_INSERTVAR)) {
            logger.error("Required constant not found: {}", CONSTANT_INSERTVAR);
            return false;
        }
        if (!data.existConstant(CONSTANT_COMPONENTREF)) {
            logger.error("Required constant not found: {}", CONSTANT_COMPONENTREF);
            return false;
        }
        this.insertVar = data.getConstantValue(CONSTANT_INSERTVAR);
        this.componentRef = data.getConstantValue(CONSTANT_COMPONENTREF);
        // `increasevar` is optional. While it is null, `execute` always creates a new component.
        if (data.existConstant(CONSTANT_INCREASEVAR)) {
            this.increaseVar = data.getConstantValue(CONSTANT_INCREASEVAR);
        }
        if (data.existTable(TABLE_VARIABLEMAP)) {
            this.columnToVariableMap = data.getTableAsMap(TABLE_VARIABLEMAP);
        }
        return true;
    }

    /**
     * The order matters: the control type is checked first, then an existing match is updated, and
     * only if there is no match is a new component created.
     */
    public void execute() {
        BaseComponent current = this.getContext().getComponent();
        if (!this.hasControl(current)) {
            return;
        }
        // try update, else insert a new one
        if (this.tryUpdateExisting(current)) {
            return;
        }
        this.createAndInsertComponentOn(current);
    }

    /**
     * Remember: we still reuse the insert mechanism, which means any of the creates components
     * need to match the filter of the insert control. Will not see components of no match...
     *
     * @param rootcomponent the component holding the insert control
     * @return true if update of existing happened, false otherwise
     */
    private boolean tryUpdateExisting(BaseComponent rootcomponent) {
        if (!this.hasIncreaseVar()) {
            return false;
        }
        InsertControl control = this.getInsertControl(rootcomponent);
        // Only components already held by this insert control are candidates. The first matching
        // one in list order is updated.
        for (BaseComponent component : control.getComponentList()) {
            if (this.isSameAsSelected(component)) {
                // the one
                this.addToIncreaseVar(component);
                // run via the world, so it will automatically propagate up the state
                component.getWorld().componentPicked(component, true);
                // does not need to continue, since done
                return true;
            }
        }
        return false;
    }

    private boolean hasIncreaseVar() {
        if (this.increaseVar == null) {
            return false;
        }
        return true;
    }

    private void addToIncreaseVar(BaseComponent component) {
        StateVector stateVector = component.getStateVector();
        StateVar var = stateVector.getVar(this.increaseVar);
        if (var == null) {
            logger.error(DebugController.MODEL, "The increaseVar '{}' was not found on : {}", increaseVar, component);
            return;
        }
        // add the values together
        com.milaren.core.api.StateValue value = var.getValue();
        String newValue;
        // For an integer value of 4 and an input of "2", the new value is "6". For a float value
        // of 1.5 and an input of "1", it is "2.5". A non-numeric input makes the parse throw
        // `NumberFormatException`.
        if (var.getValueType() == StateConstants.ValueType.VAL_INTEGER) {
            int current = StateValueUtils.getInt(value);
            int add = Integer.parseInt(this.getAddQuantity_string());
            newValue = Integer.toString(current + add);
        }
        else if (var.getValueType() == StateConstants.ValueType.VAL_FLOAT) {
            double current = StateValueUtils.getFloat(value);
            double add = Double.parseDouble(this.getAddQuantity_string());
            newValue = Double.toString(current + add);
        }
        else {
            logger.error("addToIncreaseVar - encountered an increasevar '{}' with an unsupported valuetype '{}'", var, var.getValueType());
            // For any other value type, the current value's string form is written back unchanged.
            newValue = var.getValue().toString();
        }
        // set the new value
        var.setValue(newValue);
    }

    private String getAddQuantity_string() {
        String mapvalue = this.varValueMap.get(this.increaseVar);
        // If the input carries no value for the increase variable, each match adds 1.
        if (mapvalue == null) {
            logger.info(DebugController.MODEL, "The increaseVar '{}' is not a column. Defaulting to 1", increaseVar);
            return "1";
        }
        return mapvalue;
    }

    /**
     * A component matches unless one of its own variables disagrees with the input. Input keys it
     * lacks, and the increase variable itself, are skipped. With an empty `varValueMap`, every
     * component matches, so the first in the list is updated.
     */
    private boolean isSameAsSelected(BaseComponent component) {
        StateVector stateVector = component.getStateVector();
        for (Map.Entry<String, String> entry : this.varValueMap.entrySet()) {
            String varId = entry.getKey();
            if (varId.equals(this.increaseVar)) {
                // ignore the add var
                continue;
            }
            String varValue = entry.getValue();
            if (!stateVector.existVar(varId)) {
                continue;
            }
            StateVar var = stateVector.getVar(varId);
            com.milaren.core.api.StateValue stateValue = var.getValue();
            // Agreement is decided by `StateCollator.compatibleValue`, which compares the
            // component's state value with the input string.
            if (!StateCollator.compatibleValue(stateValue, varValue)) {
                return false;
            }
        }
        return true;
    }

    private void createAndInsertComponentOn(BaseComponent current) {
        Component newComp = this.createComponent();
        InsertControl control = this.getInsertControl(current);
        control.insertAndFinish(newComp);
    }

    private Component createComponent() {
        Configuration configuration = GUIController.getInstance().getConfigurationAPI();
        // Initial values are the renamed input values, so their keys must be the component's
        // actual variable names.
        return configuration.createComponentWithInitvalues(this.componentRef, this.varValueMap);
    }

    private StateControl getControl(BaseComponent current) {
        return current.getStateVector().getControl(this.insertVar);
    }

    private InsertControl getInsertControl(BaseComponent current) {
        StateControl control = getControl(current);
        // The cast is unchecked here. `execute` only reaches this point after `hasControl` has
        // confirmed the control type is `INSERT`.
        return (InsertControl) control;
    }

    private boolean hasControl(BaseComponent current) {
        StateControl control = getControl(current);
        // The control is tested by its declared control type rather than by `instanceof`.
        // `getInsertControl` depends on that type to make its cast valid.
        if (control.getControlType() != ControlType.INSERT) {
            logger.error("'{}' is not an insert control", this.insertVar);
            return false;
        }
        return true;
    }

}
