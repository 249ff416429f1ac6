/*
 * Wraps a bridged language and reads its name once, in the constructor.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.BaseObject;

public class VTLanguage extends BaseObject {
    private final String name;

	public VTLanguage(NObject nobj) {
        super(nobj);
        // The name is the key under which VTModel's language map stores this object.
        name = getStringProperty("Name");
    }

    public String getName() {
        return name;
    }


}
