/*
 * Binds a logic constraint to the VT-model variable named by the constraint data's ruleRef. Values
 * pass between VT values and StateValues through a PMValueMap built from the constraint's value
 * type and the variable's VT type. Reading the domain and legal values, setting one or several
 * values, unsetting and selection checks are all handed to PMController with the variable ID, and
 * setting also passes the value map. Controller exceptions while setting become a false result,
 * and while unsetting they are logged and dropped.
 */
package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTType;
import com.milaren.configit.runtime.VTValue;
import com.milaren.configit.runtime.VTVariable;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.state.logic.LogicConstraint;
import com.milaren.util.debug.DebugController;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Performs value -> statevalue - mapping and passes relevant information to
 * PMController, that handles all the interaction with the VTSolver and
 * the underlying model.
 */
public class PMLogicConstraint extends LogicConstraint {

    private static final Logger logger = LoggerFactory.getLogger(PMLogicConstraint.class);

    private final PMController controller;
    private final String varid;
    private final PMValueMap valuemap;

    PMLogicConstraint(ConstraintData data, PMController controller) throws Exception {
        super(data, controller);
        this.controller = controller;
        varid = data.ruleRef;
        // The variable must exist in the VT model before the value map can take its type, so a
        // missing variable aborts construction.
        VTVariable vtVariable = controller.checkVTVariable(data.ruleRef);
        if (vtVariable == null)
            throw new Exception( "Variable '" + data.ruleRef + "' not found in VT-model ");
        VTType arrtype = vtVariable.getValueType();
        valuemap = initValueMap( data, arrtype );
    }

    @Override
    public void init(){
        super.init();
    }

    private PMValueMap initValueMap(ConstraintData cData, VTType arrtype){
        // Pairs the value type from the superclass with the VT type of the variable; the
        // constraint data is not consulted here.
        return new PMValueMap( getValueType(), arrtype, null );
    }

    /** Variable from VT model. */
    private String getVar() {
        return varid;
    }

    @Override
    protected List<StateValue> createLogicDomain() {
        // The domain is fetched from the controller on every call and converted through the value
        // map.
        final List<VTValue> domain = controller.createDomain(varid);
        return valuemap.values2Statevalues(domain);
    }

    @Override
    public final boolean isVT() {
        return true;
    }

    @Override
    public boolean isSAP(){
        return controller.isSAP();
    }

    /**
     *
     * @param value Value to set.
     * @return whether the value was accepted.
     */
    @Override
    protected boolean enforce(StateValue value, int priority) {
        boolean flag = true;
    	try {
    	    // Any exception from the controller is logged and reported as rejection, so callers
    	    // see only the boolean.
    	    flag = controller.setVar( getVar(), value, priority, valuemap );
    	} catch( Exception ae ){
    	    logger.error("exception in : "+getName(), ae);
    		flag = false;
    	}
    	return flag;
    }

    // unset the selection backing this.
    @Override
    public void unsetValue(){
        // Output-only variables are left untouched with a warning.
        if (isOutputOnly()){
            logger.warn( "{} is an output-only variable, cannot be unset", getName() );
            return;
            }
        logger.trace(DebugController.MARK, "unsetValue : {}", getName() );
        try {
            // Exceptions are logged and swallowed, so the caller gets no sign that the unset
            // failed.
            controller.unsetVar( getVar() );
        } catch( Exception ae ){
            logger.error("exception in : "+getName(), ae);
        }
    }

    @Override
    protected boolean enforce(Collection<StateValue> values, int priority ) {
        logger.trace(DebugController.TEST, "testily implemented. Setting {} with {}", this, values);
    	boolean flag = true;
    	try {
    	    // Same as the single-value case, but the whole collection is handed to the controller
    	    // at once.
    	    flag = controller.setVar( getVar(), values, priority, valuemap );
    	} catch( Exception ae ){
    		logger.error("exception in : "+getName(), ae);
    		flag = false;
    	}
    	return flag;
	}



    /**
     * Get the current values for display in legal-values box.
     */
    @Override
    public List<StateValue> getValues() {
       return getLegalValues();
    }

    /**
     * Get the legal (and illegal) values for which tree-checkboxes.
     */
    @Override
    public List<StateValue> getLegalValues() {
        // Defaults to priority 0.
        return getLegalValues(0);
    }

    @Override
    public List<StateValue> getLegalValues(int priority) {
        // Input-only variables return the full domain list unfiltered.
        if (isInputOnly())
            return getDomainList();

        if (isOutputOnly()){
            // Output-only variables return just their current assignment, read at
            // `Integer.MIN_VALUE` priority, as a one-element list.
            VTValue value = controller.getAssignment( varid, Integer.MIN_VALUE );
            List<VTValue> values = Arrays.asList(new VTValue[]{value});
            return valuemap.values2Statevalues(values);
        }
        // All other variables get the legal values at the requested priority from the controller.
        List<VTValue> list = controller.getLegalValues( varid, priority );
        return valuemap.values2Statevalues(list);
    }

    @Override
    public boolean isSelected() {
        return controller.isSelected(varid);
    }

    @Override
    protected boolean notifyRollback( boolean conflict ) {
        return super.notifyRollback( conflict );
    }

    @Override
    public Map<String,String> getDebugStateInfo(){
        return controller.getDebugStateInfo( getVar() );
    }

}
