/*
 * Resolves which state variable of a given component this group variable acts on. A component that
 * matches a type-of-actor key in the TOAVariables table uses that entry's variable id; otherwise
 * the default id is used. The default comes from the constructor argument, then from the
 * DefaultVar constant, then from this variable's own id. It also exposes the OverrideUser flag,
 * which defaults to true.
 */
package com.milaren.core.state;

import com.milaren.core.GenericComponent;
import com.milaren.core.GroupHandler;
import com.milaren.core.api.Dataset;
import com.milaren.core.proto.StateData;
import com.milaren.util.debug.DebugController;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Group variable that resolves, per type-of-actor, which state variable of a component it addresses.
 */
public abstract class VarControlGroupVar extends GroupVar {
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.state.VarControlGroupVar");
    private static final String TABLE_VARNAME = "TOAVariables";
    private static final String PARAM_DEFAULTVARID="DefaultVar";
    private static final String PARAM_OVERRIDEUSER = "OverrideUser";

    private String defaultVarId = null;
    /**
     * Stays empty when there is no supdata or no TOAVariables table, so the default id is then
     * used for every component.
     */
    private Map<String,String> toaVariables = Collections.emptyMap();
    private boolean overrideUserset = true;

    
    public VarControlGroupVar(StateVector state,StateData se,GroupHandler grouphandler) {
        super(state,se,grouphandler);
        if(se.hasSupData()){
            initData(se.getSupData());
        }
        else{
            // Without supdata, this variable addresses the variable with its own id in each
            // component.
            defaultVarId = getID();
        }
    }
    
    public VarControlGroupVar(StateVector state,StateData se, String defaultVar, GroupHandler grouphandler) {
        super(state,se,grouphandler);
        // An explicit default set here takes priority over the DefaultVar constant, because
        // initData fills the default only while it is still null.
        defaultVarId = defaultVar == null ? getID() : defaultVar;
        if(se.hasSupData()){
            initData(se.getSupData());
        }
    }

    private void initData(Dataset data){
        if(defaultVarId == null) {
            defaultVarId = data.existConstant(PARAM_DEFAULTVARID) ? data.getConstantValue(PARAM_DEFAULTVARID) : getID();
        }
        // Boolean.parseBoolean yields false for any value other than "true" in any letter case.
        overrideUserset = data.existConstant(PARAM_OVERRIDEUSER) ? Boolean.parseBoolean(data.getConstantValue(PARAM_OVERRIDEUSER)) : true;
        toaVariables = data.existTable(TABLE_VARNAME) ? data.getTableAsMap(TABLE_VARNAME) : Collections.emptyMap();
    }


    /**
     * @return the OverrideUser setting from the supdata, true by default
     */
    protected boolean overrideUserset() {
        return overrideUserset;
    }


    protected StateVar getTOAVariable(GenericComponent comp){
        String id = getTOAVarId(comp);
        // An empty id, a null id or "ignore" in any case switches the lookup off for that
        // component, so null is returned.
        if(id==null || id.equals("") || id.equalsIgnoreCase("ignore")){
            return null;
        }
        if(comp.isDeleting()) {
            logger.warn(DebugController.DEV, "Component has been deleted: " + comp);
            return null;
        }
        // Returns null instead of requesting a variable the component lacks.
        if(!comp.getStateVector().existVar(id)){
            return null;
        }
        return comp.getStateVector().getVar(id);
    }

    private String getTOAVarId(GenericComponent comp) {
        // When a component matches several type-of-actor keys, the first match in the map's
        // iteration order wins.
        for(Map.Entry<String,String> each : toaVariables.entrySet()) {
            if(comp.isTypeOfActor(each.getKey())){
                return each.getValue();
            }
        }
        return defaultVarId;
    }


}
