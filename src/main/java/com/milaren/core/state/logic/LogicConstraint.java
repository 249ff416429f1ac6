package com.milaren.core.state.logic;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.BaseVar;
import com.milaren.core.state.Constraint;
import com.milaren.core.state.StateCollator;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A constraint joining a state variable to a variable of a logic engine (named by the rule reference).
 */
public abstract class LogicConstraint extends Constraint {

	private static final Logger logger = LoggerFactory.getLogger(LogicConstraint.class);

	private final List<BaseVar> vars = new ArrayList<BaseVar>(1);
	private List<StateValue> domain;

	protected LogicConstraint(ConstraintData data, LogicController controller) {
		super(data, controller);
	}

	public String getRuleRef() {
		return getData().ruleRef;
	}

	/**
	 * @return the id of the dictionary table that maps the logic values to state values, or null
	 */
	public String getTableName() {
		Table dictionary = getData().getDictionary();
		return dictionary == null ? null : dictionary.getID();
	}

	/**
	 * @return the domain of the logic variable as state values
	 */
	protected abstract List<StateValue> createLogicDomain();

	public List<StateValue> getDomainList() {
		if (domain == null)
			domain = createLogicDomain();
		return domain;
	}

	public boolean isVT() {
		return false;
	}

	public boolean isSAP() {
		return false;
	}

	@Override
	public boolean isAligned(StateValue value) {
		List<StateValue> values = getValues();
		return values != null && values.size() == 1 && StateCollator.equalValue(values.get(0), value);
	}

	@Override
	protected void attach(BaseVar var) {
		if (!vars.contains(var))
			vars.add(var);
	}

	@Override
	protected void detach(BaseVar var) {
		vars.remove(var);
	}

	/**
	 * Called by the controller when the engine changed the logic variable: the state variables take the new
	 * values of the engine.
	 *
	 * @param conflict true if the variable was changed to solve a conflict
	 * @return false if a variable could not take the result
	 */
	protected boolean notifyRollback(boolean conflict) {
		List<StateValue> values = getValues();
		boolean ok = true;
		for (BaseVar var : new ArrayList<BaseVar>(vars)) {
			if (!var.rulesChanged(this, values, conflict)) {
				logger.error("{} could not take {} from {}", var, values, this);
				ok = false;
			}
		}
		return ok;
	}
}
