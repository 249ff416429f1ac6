package com.milaren.core.complete;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.state.RuleSystem;
import com.milaren.core.state.RuleSystemHandle;

/**
 * Complete when no calculation (rule system of type "calculation") of a component or the world
 * holds results that do not fit the state; each other one gives an error message.
 */
public class CheckCalculationsComplete extends CheckCompleter {

	private static final String TEMPLATE_INVALID = "invalid";
	private static final String DEFAULT_INVALID = "The calculation '{1}' of '{0}' is not valid";

	private int calculationType;

	@Override
	protected void init() {
		calculationType = ConstraintSetData.ruleType("calculation");
	}

	@Override
	public boolean isComplete() {
		boolean complete = true;
		for (BaseComponent each : getConfiguration().getAllGenericComponents()) {
			if (each.getStateVector() == null)
				continue;
			for (RuleSystemHandle handle : each.getStateVector().getRuleSystemHandles()) {
				if (handle.getRuleType() != calculationType)
					continue;
				RuleSystem rs = handle.getRuleSystem();
				if (rs != null && rs.isEnabled() && rs.isIllegal()) {
					complete = false;
					addMessage(Severity.ERROR, TEMPLATE_INVALID, new String[] { each.getName(), handle.getID() },
							DEFAULT_INVALID);
				}
			}
		}
		return complete;
	}
}
