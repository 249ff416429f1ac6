/*
 * Walks every generic component of the configuration and, for each rule system handle of the
 * calculation type that the external calculation API reports as available, asks whether its result
 * is invalid. Each invalid one adds an error message and makes the result false. isComplete only
 * checks, while doComplete first runs the output and then the input calculation of each such
 * handle and checks after that.
 */
package com.milaren.substation;

import com.milaren.core.ExternalCalculationAPI;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.complete.CheckCompleter;
import com.milaren.core.complete.Severity;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.state.RuleSystemHandle;

/**
 * Checks the external calculations (rule systems of type "calculation") of all components: on
 * isComplete, that their results are valid; on doComplete, it runs them all first and takes
 * their results.
 */
public class ExternalCalcValidComplete extends CheckCompleter {

	private static final String TEMPLATE_INVALID = "invalid";
	private static final String DEFAULT_INVALID = "The external calculation '{1}' of '{0}' is not valid";

	private int calculationType;

	@Override
	protected void init() {
		calculationType = ConstraintSetData.ruleType("calculation");
	}

	@Override
	public boolean isComplete() {
		return check(false);
	}

	@Override
	public boolean doComplete() {
		return check(true);
	}

	private boolean check(boolean calculate) {
		ExternalCalculationAPI calc = getAPI().getExternalCalculationAPI();
		boolean complete = true;
		for (BaseComponent each : getConfiguration().getAllGenericComponents()) {
			// Components without a state vector have no rule systems, so they are skipped.
			if (each.getStateVector() == null)
				continue;
			for (RuleSystemHandle handle : each.getStateVector().getRuleSystemHandles()) {
				if (handle.getRuleType() != calculationType || !calc.isAvailable(each, handle.getID()))
					continue;
				if (calculate) {
					calc.outputCalculation(each, handle.getID());
					calc.inputCalculation(each, handle.getID());
				}
				// The loop does not stop at the first invalid calculation, so each one gets its
				// own message.
				if (calc.isInvalid(each, handle.getID())) {
					complete = false;
					addMessage(Severity.ERROR, TEMPLATE_INVALID, new String[] { each.getName(), handle.getID() },
							DEFAULT_INVALID);
				}
			}
		}
		return complete;
	}

	@Override
	public boolean doCompleteSupported() {
		return true;
	}
}
