/*
 * Wraps a runtime assignment object. The variable name is read once at construction. The values
 * list is fetched from the bridge on the first call to getValues and cached, so later calls return
 * the same list.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.BaseObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;
import com.milaren.configit.runtime.utils.VTList;

import java.util.List;

public class VTAssignment extends BaseObject {
    private VTList<VTAssignmentValue> values;
    private final String varname;

    public VTAssignment(NObject nobj) {
        super(nobj);
        varname = getStringProperty("VariableName");
    }

    public List<VTAssignmentValue> getValues() {
        VTList<VTAssignmentValue> lvalues;
        if (values != null) {
            lvalues = values;
        } else {
            // The assignment inside the expression fills the cache and hands the same list back
            // for this call.
            lvalues = (values = NBridgeHelper.getPropertyAsList(
                    getNobj(), "Values", VTAssignmentValue.class));
        }
        return lvalues.getList();

    }

    public String getVariableName() {
        return varname;
    }

}
