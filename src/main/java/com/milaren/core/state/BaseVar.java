package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.value.StateValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state variable that rule systems constrain: a new value is enforced on each of its constraints, and its
 * legal values are those every constraint allows.
 */
public abstract class BaseVar extends BaseControl {

	private static final Logger logger = LoggerFactory.getLogger(BaseVar.class);

	/**
	 * Priority of the values set on the variable when handed to the rule systems.
	 */
	private static final int DEFAULT_PRIORITY = 0;

	private List<Constraint> constraints = Collections.emptyList();

	protected BaseVar(StateVector state, StateData data) {
		super(state, data);
	}

	public StateConstants.VarType getVarType() {
		StateConstants.VarType type = getData().getVarType();
		return type == null ? StateConstants.VarType.STATE : type;
	}

	public void addConstraint(Constraint constraint) {
		if (constraints.isEmpty())
			constraints = new ArrayList<Constraint>();
		if (!constraints.contains(constraint)) {
			constraints.add(constraint);
			constraint.attach(this);
			// a value set before the rules were joined is handed to them now
			if (!isNone() && constraint.takesValues() && !constraint.enforceValue(this, getValue(), DEFAULT_PRIORITY))
				logger.warn("{} refused the value {} of {}", constraint, getValue(), this);
		}
	}

	public void removeConstraint(Constraint constraint) {
		if (constraints.remove(constraint))
			constraint.detach(this);
	}

	public List<Constraint> getConstraints() {
		return constraints;
	}

	@Override
	protected void filterLegalValues(StateValueSet legals) {
		for (Constraint each : constraints) {
			if (!each.restrictsLegalValues())
				continue;
			List<StateValue> allowed = each.getLegalValues(this);
			if (allowed == null) {
				logger.warn("no legal values from {} on {}", each, this);
				continue;
			}
			legals.intersection(allowed);
		}
	}

	/**
	 * Hands the new value to every constraint that takes values from the variable; the first refusal stops.
	 */
	@Override
	public boolean processChange() {
		StateValue value = getValue();
		for (Constraint each : new ArrayList<Constraint>(constraints)) {
			if (!each.takesValues())
				continue;
			boolean ok = value == StateValue.NONE ? each.unsetValue(this) : each.enforceValue(this, value, DEFAULT_PRIORITY);
			if (!ok) {
				logger.warn("{} refused {} = {}", each, this, value);
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives the old value back to the rules after a refused change; a value the rules had given is not
	 * handed back to them as a selection.
	 */
	@Override
	protected void rollbackChange(StateValue oldValue, ValueStatus oldStatus) {
		for (Constraint each : new ArrayList<Constraint>(constraints)) {
			if (!each.takesValues())
				continue;
			if (oldValue == StateValue.NONE || oldStatus == ValueStatus.CONSEQUENCE)
				each.unsetValue(this);
			else
				each.enforceValue(this, oldValue, DEFAULT_PRIORITY);
		}
	}

	@Override
	protected void processUnset() {
		for (Constraint each : new ArrayList<Constraint>(constraints)) {
			if (each.takesValues())
				each.unsetValue(this);
		}
	}

	/**
	 * Takes the result of a rule system after it changed: a single value the rules give becomes the value of
	 * the variable (as a consequence, unless the user set that value); a consequence the rules no longer force,
	 * and a value the rules took back to solve a conflict, are taken away.
	 *
	 * The new value, or its taking away, goes on to the other constraints, not back to the rule system it came from.
	 *
	 * @param from the constraint whose rules changed
	 * @param values the values the rules now give the variable
	 * @param conflict true if the rules changed the variable to solve a conflict
	 */
	public boolean rulesChanged(Constraint from, List<StateValue> values, boolean conflict) {
		StateValue current = getValue();
		if (values != null && values.size() == 1 && !StateValueUtils.isMultivalue(values.get(0))) {
			StateValue single = getDomainObject().findValue(values.get(0));
			if (single == null) {
				logger.warn("{} from the rules is not in the domain of {}", values.get(0), this);
				return false;
			}
			if (!StateCollator.equalValue(single, current)) {
				assignValue(single, ValueStatus.CONSEQUENCE);
				handOn(from, single);
			} else
				fireValueChanged();
			return true;
		}
		if (current != StateValue.NONE && (getValueStatus() == ValueStatus.CONSEQUENCE
				|| conflict && (values == null || !StateValueSet.isIn(current, values)))) {
			assignValue(StateValue.NONE, ValueStatus.UNSET);
			handOn(from, StateValue.NONE);
			return true;
		}
		// the legal values changed: listeners show them again
		fireValueChanged();
		return true;
	}

	/**
	 * Hands a value the rules gave (NONE: taken away) to the constraints of the other rule systems that take values.
	 */
	private void handOn(Constraint from, StateValue value) {
		for (Constraint each : new ArrayList<Constraint>(constraints)) {
			if (each == from || !each.takesValues() || each.getRuleSystem() != null && each.getRuleSystem() == from.getRuleSystem())
				continue;
			if (!(value == StateValue.NONE ? each.unsetValue(this) : each.enforceValue(this, value, DEFAULT_PRIORITY)))
				logger.warn("{} refused {} = {}", each, this, value);
		}
	}
}
