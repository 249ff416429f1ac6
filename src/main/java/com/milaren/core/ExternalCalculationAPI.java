package com.milaren.core;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.state.RuleSystem;
import com.milaren.core.state.RuleSystemHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the calculations of a component: a calculation is a rule system of the component's state,
 * named by its id.
 */
public class ExternalCalculationAPI {

	private static final Logger logger = LoggerFactory.getLogger(ExternalCalculationAPI.class.getName());

	private RuleSystem find(BaseComponent component, String calculationId) {
		if (component == null || component.getStateVector() == null)
			return null;
		RuleSystemHandle handle = component.getStateVector().getRuleHandle(calculationId);
		return handle == null ? null : handle.getRuleSystem();
	}

	/**
	 * @return true if the component has the calculation and it is enabled
	 */
	public boolean isAvailable(BaseComponent component, String calculationId) {
		RuleSystem rs = find(component, calculationId);
		return rs != null && rs.isEnabled();
	}

	/**
	 * @return true if the results of the calculation do not fit the component's state
	 */
	public boolean isInvalid(BaseComponent component, String calculationId) {
		RuleSystem rs = find(component, calculationId);
		return rs != null && rs.isIllegal();
	}

	/**
	 * Calculates again from the current values of the component.
	 */
	public void outputCalculation(BaseComponent component, String calculationId) {
		RuleSystem rs = find(component, calculationId);
		if (rs == null) {
			logger.error("no calculation '{}' on {}", calculationId, component);
			return;
		}
		rs.reset();
		rs.init();
	}

	/**
	 * Takes the results of the calculation into the component's state.
	 */
	public void inputCalculation(BaseComponent component, String calculationId) {
		RuleSystem rs = find(component, calculationId);
		if (rs == null) {
			logger.error("no calculation '{}' on {}", calculationId, component);
			return;
		}
		if (!rs.finish())
			logger.warn("the results of calculation '{}' on {} were not all taken", calculationId, component);
	}
}
