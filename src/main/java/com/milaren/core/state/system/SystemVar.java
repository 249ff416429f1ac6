/*
 * State variable fixed to string values. A change is only logged at trace level. For a default
 * domain it returns a dynamic, compliant domain whose value list holds StateValue.NONE alone.
 */
package com.milaren.core.state.system;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.DomainData;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.domain.StateDomain;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SystemVar extends StateVar
{
	
    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.core.state.system.SystemVar");

    public SystemVar(StateVector state, StateData se)
    {
        super(state, se);
    }

    @Override
    public final StateConstants.ValueType getFixedValueType()
    {
        return StateConstants.ValueType.VAL_STRING;
    }
    
    /**
     * Logs the id and new value at trace level and always returns true.
     */
    public boolean processChange()
    {
        logger.trace(DebugController.MARK, "{} changed : {}", getID(), getValue());
        return true;
    }
    
    @Override
    public DomainData getDefaultDomainData()
    {
        // The content type comes from the same string value type that getFixedValueType reports.
        Table.ContentType contenttype = StateDomain.valueType2contentType(StateConstants.ValueType.VAL_STRING);
        DomainData domdata = new DomainData("defaultdomain", "Default Domain for SystemVar", contenttype);
        // A new domain and one-element list are built on each call.
        List defaultlist = new ArrayList<StateValue>(1);
        defaultlist.add(StateValue.NONE);
        domdata.setValueList(defaultlist);
        domdata.setDynamic(true);
        domdata.setCompliant(true);
        return domdata;
    }
    
}
