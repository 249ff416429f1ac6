/*
 * Base wrapper for named model elements. The fully qualified name is read once, in the
 * constructor. The presentation name is resolved on first request and cached.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.BaseObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTElement extends BaseObject {
	   static Logger logger = LoggerFactory.getLogger(VTElement.class);

	private final String fqName;
	private String presentationName;

    VTElement(NObject nobj) {
        super(nobj);
        fqName = getStringProperty("FullyQualifiedName");
    }
		
	public String getPresentationName() {
		if (presentationName == null) {
			// Names containing ANYVALUE in any case get an empty presentation name without a
			// bridge read; Color.AnyValue gives "". Once set, the field is non-null, so later
			// calls skip this check.
			presentationName = (fqName.toUpperCase().contains("ANYVALUE")) ? "" : getStringProperty("PresentationName");
		}
		return presentationName;
    }

    /**
     * Returns the fully qualified name, the same value as getFullyQualifiedName.
     */
    public String getName() {
        return fqName;
    }

    public String getFullyQualifiedName() {
		return fqName;
    }



}
