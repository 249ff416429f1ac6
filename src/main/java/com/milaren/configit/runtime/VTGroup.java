/*
 * Wraps a bridged group of variables and subgroups. Subgroups and variable lists are re-read from
 * the bridge on every call. A lookup map over the group's variables is built once and cached, and
 * getVariable uses that map.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;
import com.milaren.configit.runtime.utils.VTMap;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTGroup extends VTElement {
	private static Logger logger = LoggerFactory.getLogger(VTGroup.class);
    private VTMap<VTVariable> varMap;
    

	 

    public VTGroup(NObject nobj) {
        super(nobj);
    }
    
    /**
     * Not cached: each call asks the bridge again and wraps every subgroup anew.
     */
    public List<VTGroup> getSubGroups() {
    	return NBridgeHelper.getPropertyAsList(nobj, "Groups", VTGroup.class).getList();
    }
    
    public List<VTVariable> variables() {
    	return NBridgeHelper.getPropertyAsList(nobj, "Variables", VTVariable.class).getList();
    }

	public VTMap<VTVariable> getVarMap() {
		if (varMap == null) {
			// The map wraps the bridged Variables collection itself, not a Java list, and is built
			// only on the first call.
			NObject object = NBridgeHelper.getProperty(nobj, "Variables", null,
					NObject.class);
			varMap = new VTMap<VTVariable>(object, VTVariable.class);
		}
        return varMap;
    }
    
	public VTVariable getVariable(String varid) {
		VTVariable result = getVarMap().get(varid);

		// A missed lookup logs the whole mapping at info level and still returns null, so callers
		// must check the result.
		if (result == null) {
			logger.info("Mapping is : " + getVarMap());
		}
		return result;
    }

}
