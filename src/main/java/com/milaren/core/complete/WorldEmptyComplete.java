package com.milaren.core.complete;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;

import java.util.List;

/**
 * Complete when the configuration holds no component of the types of actor in the list "toa" (no
 * component at all without that list). Each type that has components gives a message of the
 * severity in the constant "severity".
 */
public class WorldEmptyComplete extends CheckCompleter {

	private static final String LIST_TOA = "toa";
	private static final String CONSTANT_SEVERITY = "severity";
	private static final String TEMPLATE_NOTEMPTY = "notempty";
	private static final String DEFAULT_NOTEMPTY = "There are {0} components of type '{1}'";

	private Severity severity;

	@Override
	protected void init() {
		severity = getData().existConstant(CONSTANT_SEVERITY)
				? stringToSeverity(getData().getConstantValue(CONSTANT_SEVERITY)) : DEFAULT_SEVERITY;
	}

	@Override
	public boolean isComplete() {
		boolean complete = true;
		if (getData().existList(LIST_TOA)) {
			for (String toa : getData().getListAsStrings(LIST_TOA)) {
				List<BaseComponent> found = getConfiguration().getTOAComponents(toa);
				if (!found.isEmpty()) {
					complete = false;
					addMessage(severity, TEMPLATE_NOTEMPTY, new String[] { String.valueOf(found.size()), toa },
							DEFAULT_NOTEMPTY);
				}
			}
		} else {
			List<Component> all = getConfiguration().getAllComponents();
			if (!all.isEmpty()) {
				complete = false;
				addMessage(severity, TEMPLATE_NOTEMPTY, new String[] { String.valueOf(all.size()), "any" },
						DEFAULT_NOTEMPTY);
			}
		}
		return complete;
	}
}
