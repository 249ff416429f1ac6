/*
 * Adapts one variable of a VT-logic model to the state framework's constraint interface. Each
 * instance is tied to the variable id taken from the constraint data's rule reference, and it
 * passes reads and writes to a shared VTLogicController. Values cross between the two sides
 * through a VTLogicValueMap built from the state value type and the constraint data's value type.
 * Enforcement failures, including controller exceptions, are logged and returned as false rather
 * than thrown.
 */
package com.milaren.configit.vtlogic.connector;

import com.velvetia.util.CollectionsExt;
import com.milaren.configit.vtlogic.connector.valueconvertion.VTLogicValueMap;
import com.milaren.configit.vtlogic.serializables.VTLogicSelection;
import com.milaren.configit.vtlogic.serializables.VTLogicType;
import com.milaren.configit.vtlogic.serializables.VTLogicValue;
import com.milaren.configit.vtlogic.serializables.VTLogicVariable;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.state.logic.LogicConstraint;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * VT engine constraint class
 */
public class VTLogicConstraint extends LogicConstraint {
    private final static Logger logger = LoggerFactory.getLogger(VTLogicConstraint.class);
    
    private final VTLogicController controller;
    private final String varid;
    private VTLogicValueMap valuemap;

    VTLogicConstraint(ConstraintData data, VTLogicController controller) throws Exception {
        super(data, controller);
        this.controller = controller;
        this.varid = data.ruleRef;
        // The value map is built after super because initValueMap reads getData() and
        // getValueType() from the base class.
        this.valuemap = initValueMap(getData());
    }

    @Override
    public void init() {
        super.init();
        VTLogicVariable variable = controller.getVariable(varid);
        // A missing variable is only logged here, so construction and init still finish.
        if (variable == null) logger.error("Variable '" + varid + "' not found in VT-model ");
    }
    
    private VTLogicValueMap initValueMap(ConstraintData cData) {
        VTLogicType cLogicType = VTLogicValueMap.valueTypeToLogicType(cData.valueType);
        return new VTLogicValueMap(getValueType(), cLogicType);
        
    }
    
    @Override
    protected List<StateValue> createLogicDomain() {
        // The engine domain is copied into a list before being mapped to state values.
        List<VTLogicValue> domain = controller.getDomain(varid).stream().collect(Collectors.toList());
        return valuemap.toStateValues(domain);
    }

    @Override
    public final boolean isVT() {
        return true;
    }

    @Override
    public boolean isSAP() {
        return controller.isSAP();
    }

    @Override
    public boolean isAligned(StateValue sValue) {
        VTLogicVariable variable = controller.getVariable(varid);
        Collection<VTLogicValue> values = variable.getAssignedValues();
        // Aligned only when exactly one value is assigned and its name equals the state value's
        // id; with two assigned values the result is false even if one of them matches.
        if (values.size() == 1 && CollectionsExt.firstOrDefault(values).getName().equals(sValue.getID())) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean enforce(StateValue value, int priority) {
    	boolean flag = true;
        String logicValue = valuemap.toLogicValue(value);
        VTLogicSelection assignment = new VTLogicSelection(varid, logicValue, priority);
        try {
            // The controller's answer becomes the result, and any exception turns into false after
            // logging.
            flag = controller.setVar(assignment);
        } catch (Exception ae) {
            logger.error("exception in : " + getName(), ae);
            flag = false;
        }
        return flag;
    }

    @Override
    protected boolean enforce(Collection<StateValue> values, int priority) {
        logger.trace(DebugController.TEST, "testily implemented. Setting {} with {}", this, values);
	    boolean flag = true;
        // Each state value is mapped on its own, and the whole collection goes to the engine as
        // one selection at the given priority.
        Collection<String> mappedValues = values.stream().map(v -> valuemap.toLogicValue(v)).collect(Collectors.toList());
        VTLogicSelection assignment = new VTLogicSelection(varid, mappedValues, priority);
        try {
            flag = controller.setVar(assignment);
        } catch (Exception ae) {
            logger.error("exception in : " + getName(), ae);
            flag = false;
        }
	    return flag;
    }

    @Override
    public void unsetValue() {
	    // Output-only variables return early without calling the controller.
	    if( isOutputOnly() ) {
	        logger.warn("{} is an output-only variable, cannot be unset", getName());
	        return;
	    }

        logger.trace(DebugController.MARK, "unsetValue : {}", getName());

        try {
	        // Exceptions are logged but not passed on, so the caller gets no sign of a failed
	        // unset.
	        controller.unsetVar(varid);
        } catch (Exception ae) {
            logger.error("exception in : " + getName(), ae);
        }
    }

    @Override
    public List<StateValue> getValues() {
        return getLegalValues();
    }

    @Override
    public List<StateValue> getLegalValues() {
        // Priority 0 is the default when no priority is given.
        return getLegalValues(0);
    }

    @Override
    public List<StateValue> getLegalValues(int priority) {
        List<StateValue> legalValues;
        // Input-only is checked first, so it wins if both flags are set; it returns the full
        // domain without asking the engine, output-only returns only the current assignments, and
        // any other variable returns the engine's legal values at the given priority.
        if (isInputOnly()) {
            legalValues = getDomainList();
        } else if (isOutputOnly()) {
            Collection<VTLogicValue> values = controller.getAssignedValues(varid);
            legalValues = valuemap.toStateValues(values);
        } else {
            //get list of legal values from vt engine controller
            Collection<VTLogicValue> list = controller.getLegalValues(varid, priority);
            legalValues = valuemap.toStateValues(list);
        }
        return legalValues;
    }
    
    @Override
    public boolean isSelected() {
        return controller.isSelected(varid);
    }

    @Override
    protected boolean notifyRollback(boolean conflict) {
        return super.notifyRollback(conflict);
    }

    @Override
    public Map<String, String> getDebugStateInfo() {
        return controller.getDebugStateInfo(varid);
    }

}
