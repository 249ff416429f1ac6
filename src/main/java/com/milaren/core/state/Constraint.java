package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.util.Selectable;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins a state variable to a rule system: the values of the variable are enforced on the rules, and the
 * rules give the legal values of the variable.
 */
public abstract class Constraint implements Selectable {

	private final ConstraintData data;
	private final RuleSystem rules;
	private boolean initiated = false;

	protected Constraint(ConstraintData data, RuleSystem rules) {
		this.data = data;
		this.rules = rules;
	}

	public ConstraintData getData() {
		return data;
	}

	public RuleSystem getRuleSystem() {
		return rules;
	}

	@Override
	public String getID() {
		return data.getID();
	}

	public String getName() {
		String name = data.getName();
		return name == null ? getID() : name;
	}

	public StateConstants.ValueType getValueType() {
		StateConstants.ValueType type = data.valueType;
		return type == null ? StateConstants.ValueType.NOT_SET : type;
	}

	public Direction getDirection() {
		Direction dir = data.getDirection();
		return dir == null ? Direction.INOUT : dir;
	}

	/**
	 * @return true if the variable only gives values to the rules, which then do not narrow its legal values
	 */
	public boolean isInputOnly() {
		return getDirection() == Direction.IN;
	}

	/**
	 * @return true if the rules only give values to the variable, which then cannot set them
	 */
	public boolean isOutputOnly() {
		return getDirection() == Direction.OUT;
	}

	/**
	 * Called when the constraint is added to a variable.
	 */
	protected void attach(BaseVar var) {
	}

	/**
	 * Called when the constraint is taken off a variable.
	 */
	protected void detach(BaseVar var) {
	}

	public void init() {
		initiated = true;
	}

	public boolean isInitiated() {
		return initiated;
	}

	/**
	 * @return true if values set on the variable go to the rules (disabled rules keep them until
	 *         they are enabled again)
	 */
	boolean takesValues() {
		return !isOutputOnly();
	}

	/**
	 * @return true if the rules narrow the legal values of the variable
	 */
	boolean restrictsLegalValues() {
		return !isInputOnly() && (rules == null || rules.isEnabled());
	}

	/**
	 * Enforces a value set on the variable.
	 */
	protected boolean enforceValue(BaseVar var, StateValue value, int priority) {
		return enforce(value, priority);
	}

	/**
	 * Takes the value of the variable away from the rules.
	 */
	protected boolean unsetValue(BaseVar var) {
		unsetValue();
		return true;
	}

	/**
	 * @return the values the rules allow the variable
	 */
	protected List<StateValue> getLegalValues(BaseVar var) {
		return getLegalValues();
	}

	protected abstract boolean enforce(StateValue value, int priority);

	protected abstract boolean enforce(Collection<StateValue> values, int priority);

	public abstract void unsetValue();

	public abstract List<StateValue> getValues();

	public abstract List<StateValue> getLegalValues();

	public abstract List<StateValue> getLegalValues(int priority);

	public abstract boolean isSelected();

	/**
	 * @return true if the rules hold exactly the given value
	 */
	public abstract boolean isAligned(StateValue value);

	public Map<String, String> getDebugStateInfo() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Name", getName());
		map.put("Values", String.valueOf(getValues()));
		map.put("Legals", String.valueOf(getLegalValues()));
		return map;
	}

	public String getDebugStateFormatString() {
		return "[%1$s] = %2$s, legal=%3$s";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getName() + ")";
	}
}
