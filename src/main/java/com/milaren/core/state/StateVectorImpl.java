/*
 * Keeps the variables, controls and rule systems of one holder in insertion-ordered maps keyed by
 * id, plus a list of dependant components. Builders fill it through the add methods. initialize
 * then inits every variable, every control and each rule system, and a common rule system also
 * creates its constraints. finish, checkStatus, disableRules and cleanUp later walk the rule
 * systems. Id lookups search the variables before the controls.
 */
package com.milaren.core.state;

import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state vector of a state holder: its variables, controls and rule systems by id.
 */
public class StateVectorImpl implements StateVectorRules {

	private static final Logger logger = LoggerFactory.getLogger(StateVectorImpl.class);

	private final GenericComponent holder;
	/**
	 * LinkedHashMap keeps insertion order, so initialize, getPublicList and checkStatus visit
	 * elements in the order they were added.
	 */
	private final Map<String, StateVar> vars = new LinkedHashMap<String, StateVar>();
	private final Map<String, BaseControl> controls = new LinkedHashMap<String, BaseControl>();
	private final Map<String, RuleSystemHandle> rules = new LinkedHashMap<String, RuleSystemHandle>();
	private final List<ComponentState> dependants = new ArrayList<ComponentState>();

	public StateVectorImpl(GenericComponent holder) {
		this.holder = holder;
	}

	@Override
	public GenericComponent getHolder() {
		return holder;
	}

	@Override
	public StateHolder.StateHolderType getHolderType() {
		return holder.getHolderType();
	}

	@Override
	public void addVariable(StateVar var) {
		// put returns the entry the id held before; the new variable replaces it and only a
		// warning is logged.
		if (vars.put(var.getID(), var) != null)
			logger.warn("the variable '{}' replaces another on {}", var.getID(), holder);
	}

	@Override
	public void addControl(BaseControl control) {
		if (controls.put(control.getID(), control) != null)
			logger.warn("the control '{}' replaces another on {}", control.getID(), holder);
	}

	public void removeControl(String id) {
		if (controls.remove(id) == null)
			logger.warn("no control '{}' to remove on {}", id, holder);
	}

	@Override
	public void addRuleSystem(RuleSystemHandle handle) {
		// A handle whose id is already present replaces the earlier one without any warning.
		rules.put(handle.getID(), handle);
	}

	@Override
	public StateVar getVar(String id) {
		return vars.get(id);
	}

	@Override
	public boolean existVar(String id) {
		return vars.containsKey(id);
	}

	private BaseControl find(String id) {
		StateVar var = vars.get(id);
		// A variable and a control with the same id resolve to the variable, so the control cannot
		// be found by that id.
		return var != null ? var : controls.get(id);
	}

	@Override
	public StateControl getControl(String id) {
		return find(id);
	}

	@Override
	public StateControl getControlNonPublic(String id) {
		// This is the same lookup as getControl, so both see every variable and control.
		return find(id);
	}

	@Override
	public boolean isAvailable(String id) {
		return getControl(id) != null;
	}

	@Override
	public boolean isAvailableNonPublic(String id) {
		return find(id) != null;
	}

	@Override
	public Role getRole(String id) {
		StateVar var = vars.get(id);
		// Null when the id is missing or names a variable that is not a Role.
		return var instanceof Role ? (Role) var : null;
	}

	@Override
	public Collection<StateControl> getPublicList() {
		// Variables come first, then controls, in a new list on each call. A variable and a
		// control sharing an id both appear.
		List<StateControl> result = new ArrayList<StateControl>();
		result.addAll(vars.values());
		result.addAll(controls.values());
		return result;
	}

	@Override
	public Collection<StateVar> getStateVariables() {
		return new ArrayList<StateVar>(vars.values());
	}

	@Override
	public Collection<RoleVar> getRoleVariables() {
		List<RoleVar> result = new ArrayList<RoleVar>();
		for (StateVar each : vars.values())
			if (each instanceof RoleVar)
				result.add((RoleVar) each);
		return result;
	}

	@Override
	public Collection<BaseControl> getControls() {
		return new ArrayList<BaseControl>(controls.values());
	}

	@Override
	public Collection<RuleSystemHandle> getRuleSystemHandles() {
		return new ArrayList<RuleSystemHandle>(rules.values());
	}

	@Override
	public RuleSystemHandle getRuleHandle(String id) {
		return rules.get(id);
	}

	@Override
	public void addDependantComponent(ComponentState component) {
		// contains uses equals, so a component is kept at most once.
		if (!dependants.contains(component))
			dependants.add(component);
	}

	@Override
	public void removeDependantComponent(ComponentState component) {
		dependants.remove(component);
	}

	/**
	 * Initializes the variables and controls, then initializes the rule systems (waiting for those still
	 * loading) and joins them to the variables.
	 */
	public void initialize() {
		for (StateVar each : vars.values())
			each.init();
		// The controls are iterated over a copy, so a control's init that changes the control map
		// does not break the loop.
		for (BaseControl each : new ArrayList<BaseControl>(controls.values()))
			each.init();
		for (RuleSystemHandle each : rules.values()) {
			RuleSystem rs = each.getRuleSystem();
			// A handle without a rule system is logged and skipped, and none of its constraints
			// are made.
			if (rs == null) {
				logger.error("the rule system '{}' of {} could not be made", each.getID(), holder);
				continue;
			}
			rs.init();
			// Constraints are made only after the system's init and after all variables and
			// controls were initiated. For a CalcController this also runs its first calculation.
			if (rs instanceof CommonRuleSystem)
				((CommonRuleSystem) rs).createConstraints();
		}
	}

	/**
	 * Finishes the rule systems once the holder is complete.
	 */
	public boolean finish() {
		boolean ok = true;
		for (RuleSystemHandle each : rules.values()) {
			RuleSystem rs = each.getRuleSystem();
			if (rs != null)
				ok &= rs.finish();
		}
		return ok;
	}

	/**
	 * @return 0 if all is well, 2 if a rule system is illegal or a variable holds an illegal value,
	 *         3 if a variable holds a value outside its domain
	 */
	public int checkStatus() {
		// The worst flag wins through Math.max. For example, an illegal rule system (2) and an
		// invalid variable (3) give 3. Disabled rule systems never raise the flag.
		int flag = 0;
		for (RuleSystemHandle each : rules.values()) {
			RuleSystem rs = each.getRuleSystem();
			if (rs != null && rs.isEnabled() && rs.isIllegal())
				flag = Math.max(flag, 2);
		}
		for (StateVar each : vars.values()) {
			if (each.isInvalid())
				flag = Math.max(flag, 3);
			else if (each.isIllegal())
				flag = Math.max(flag, 2);
		}
		return flag;
	}

	public void disableRules() {
		for (RuleSystemHandle each : rules.values()) {
			RuleSystem rs = each.getRuleSystem();
			if (rs != null)
				rs.setEnabled(false);
		}
	}

	public void cleanUp() {
		for (RuleSystemHandle each : rules.values()) {
			RuleSystem rs = each.getRuleSystem();
			if (rs != null)
				rs.cleanUp();
		}
		// Only the rule handles and dependants are dropped, after each system's cleanUp; variables
		// and controls stay.
		rules.clear();
		dependants.clear();
	}
}
