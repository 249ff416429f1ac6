/*
 * Wraps one bridged assignment value and exposes its name and uuid, reading each from the bridge
 * on every call.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.BaseObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;

public class VTAssignmentValue extends BaseObject {

    public VTAssignmentValue(NObject nobj) {
        super(nobj);
    }
    
    public String getName() {
        return getStringProperty("Name");
    }
    
    public String getUuid() {
        // Uuid is fetched as a generic wrapper object, and its string form is returned instead of
        // a typed id.
        BaseObject object = NBridgeHelper.getProperty(nobj, "Uuid", null, BaseObject.class);
        return object.toString();
    }


}
