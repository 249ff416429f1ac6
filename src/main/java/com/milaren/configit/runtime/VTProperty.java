/*
 * Wraps a bridged model property. Its flags, name and type are read from the bridge on each call,
 * and evaluation is passed to the bridged Evaluate method, with or without assignments.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.BaseObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;
import com.milaren.configit.runtime.utils.VTList;

public class VTProperty extends BaseObject {

	public VTProperty(NObject nobj) {
        super(nobj);
    }
    
    public boolean getIsConstant() {
    	return getBooleanProperty("IsConstant");
    }
    
    public boolean getIsMultiLanguageProperty() {
    	return getBooleanProperty("IsMultiLanguageProperty");
    }

    /**    
     * Is this property a summary property
     */
    public boolean getIsSummaryProperty() {
    	return getBooleanProperty("IsSummaryProperty");
    }
    
    public String getName() {
    	return getStringProperty("Name");
    }
    
    public VTType getType() {
    	// The type is worked out by the helper from the bridged object itself, not from a named
    	// property.
    	return NBridgeHelper.getType(nobj);
    }
    
    /**
     * Evaluates the property with the given assignments.
     * 
     * @return VTValue
     */
    public VTValue evaluate(VTList<VTAssignment> assignments ) {
    	// Passes the underlying bridged list rather than the Java wrapper, so the assignments must
    	// be a bridge-backed VTList.
    	return NBridgeHelper.<VTValue>invokeReturn(nobj, "Evaluate", VTValue.class, assignments.getNobj() );  	
    }

    /**
    * Evaluates the property without explicit assignments.
    * @return VTValue
    */
	public VTValue evaluate() {
		// Calls Evaluate with no arguments; the result depends on the bridged model's state.
		return NBridgeHelper.invokeReturn(nobj, "Evaluate", VTValue.class);
	}


}
