package com.milaren.core.complete;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.state.StateConstants;

/**
 * Complete when the state of every component (of the types of actor in the list "toa", if given)
 * and of the world is ok; each other one gives an error message with its status.
 */
public class VerifyStatusComplete extends CheckCompleter {

	private static final String LIST_TOA = "toa";
	private static final String TEMPLATE_STATUS = "status";
	private static final String DEFAULT_STATUS = "'{0}' is not correct: {1}";

	@Override
	public boolean isComplete() {
		boolean complete = true;
		for (BaseComponent each : getConfiguration().getAllGenericComponents()) {
			if (!each.isWorld() && !matches(each))
				continue;
			int status = each.checkState();
			if (status != 0) {
				complete = false;
				addMessage(Severity.ERROR, TEMPLATE_STATUS,
						new String[] { each.getName(), StateConstants.cfgStatus(status) }, DEFAULT_STATUS);
			}
		}
		return complete;
	}

	private boolean matches(BaseComponent component) {
		if (!component.isComponent())
			return false;
		if (!getData().existList(LIST_TOA))
			return true;
		for (String toa : getData().getListAsStrings(LIST_TOA)) {
			if (component.isTypeOfActor(toa))
				return true;
		}
		return false;
	}
}
