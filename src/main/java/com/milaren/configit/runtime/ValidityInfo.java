/*
 * Wraps a bridged validity result. The valid flag and message are read again on each call. The
 * invalid-variable list wrapper is fetched once and cached, and every later getInvalidVariables
 * call reuses that wrapper and returns its list.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.BaseObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;
import com.milaren.configit.runtime.utils.VTList;

import java.util.List;

public class ValidityInfo extends BaseObject {
	private VTList<VTVariable> variables;

	public ValidityInfo(NObject nobj) {
		super(nobj);
	}

	public boolean isValid() {
		return getBooleanProperty("IsValid");
	}

	public String getMessage() {
		return getStringProperty("Message");
	}

	public List<VTVariable> getInvalidVariables() {
		VTList<VTVariable> variables;
		if (this.variables != null) {
			variables = this.variables;
		}
		else {
			this.variables = variables = NBridgeHelper.getPropertyAsList(getNobj(), "InvalidVariables", VTVariable.class);
		}
		return variables.getList();
	}

}
