package com.milaren.core.state.calculation;

import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.state.CommonRuleSystem;
import com.milaren.core.state.Constraint;
import com.milaren.core.state.StateCollator;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The rule system of a calculation (rule type 3). Each constraint of the set is a parameter of the
 * calculation: the values of its state variable go in, and after the calculation ran the results
 * go out to the variables of the parameters that are not input only.
 */
public class CalcController extends CommonRuleSystem {

	private static final Logger logger = LoggerFactory.getLogger(CalcController.class);

	/**
	 * Constant of the extra data: the calculation's results are taken in without the user's input.
	 */
	private static final String CONSTANT_AUTOINPUT = "autoinput";

	private final Calculation calculation;
	private final CalcParameterCollection parameters = new CalcParameterCollection();
	private final List<CalcConstraint> calcConstraints = new ArrayList<CalcConstraint>();
	private boolean calculating = false;

	public CalcController(ConstraintSetData data, StateVector state, Calculation calculation) {
		super(data, state);
		this.calculation = calculation;
	}

	@Override
	public int getRuleType() {
		return ConstraintSetData.RULE_CALCULATION;
	}

	public Calculation getCalculation() {
		return calculation;
	}

	public boolean isAutoInput() {
		Dataset extra = getData().getExtraData();
		return extra != null && extra.existConstant(CONSTANT_AUTOINPUT)
				&& Boolean.parseBoolean(extra.getConstantValue(CONSTANT_AUTOINPUT));
	}

	@Override
	protected Constraint createConstraint(ConstraintData data) throws Exception {
		StateVar var = getState().getVar(data.getID());
		Collection<StateValue> domain = var == null ? null : var.getDomain();
		CalcConstraint constraint = new CalcConstraint(data, new BaseCalcParameter(data.getID(), typeOf(data), domain));
		calcConstraints.add(constraint);
		parameters.add(constraint.parameter);
		return constraint;
	}

	/**
	 * A variable hands its value to its constraint as it is joined; the calculation runs once all
	 * its parameters are joined.
	 */
	@Override
	public void createConstraints() {
		calculating = true;
		try {
			super.createConstraints();
		} finally {
			calculating = false;
		}
		calculate();
	}

	private static CalcParameter.ValueType typeOf(ConstraintData data) throws Exception {
		StateConstants.ValueType type = data.valueType == null ? StateConstants.ValueType.VAL_STRING : data.valueType;
		switch (type) {
		case VAL_INTEGER:
			return CalcParameter.ValueType.INTEGER;
		case VAL_FLOAT:
			return CalcParameter.ValueType.FLOAT;
		case VAL_BOOLEAN:
			return CalcParameter.ValueType.BOOLEAN;
		case VAL_STRING:
			return CalcParameter.ValueType.STRING;
		default:
			throw new Exception("the value type " + type + " cannot be a calculation parameter");
		}
	}

	/**
	 * Runs the calculation over the parameters and hands the results to the variables.
	 *
	 * @return false if the calculation failed
	 */
	public boolean calculate() {
		if (!isEnabled() || calculating)
			return true;
		calculating = true;
		try {
			boolean ok;
			boolean noResults = false;
			try {
				ok = calculation.execute(parameters);
			} catch (RuntimeException e) {
				// e.g. a script that cannot do without an input that was unset: it gives no results
				logger.warn("the calculation '{}' failed on its parameters", getID(), e);
				for (CalcConstraint each : calcConstraints)
					if (each.isOutputOnly())
						each.parameter.unset();
				noResults = true;
				ok = false;
			}
			for (CalcConstraint each : calcConstraints) {
				StateVar var = getState().getVar(each.getID());
				if (var != null && !each.isInputOnly() && (noResults || !each.parameter.hasNotBeenCalculated()))
					var.rulesChanged(each, each.getValues(), false);
				each.parameter.clearChanged();
			}
			if (!ok)
				logger.warn("the calculation '{}' failed", getID());
			return ok;
		} finally {
			calculating = false;
		}
	}

	@Override
	public void reenabled() {
		calculate();
	}

	/**
	 * Joins one parameter of the calculation to its state variable.
	 */
	private class CalcConstraint extends Constraint {

		private final BaseCalcParameter parameter;

		CalcConstraint(ConstraintData data, BaseCalcParameter parameter) {
			super(data, CalcController.this);
			this.parameter = parameter;
		}

		@Override
		protected boolean enforce(StateValue value, int priority) {
			switch (parameter.getValueType()) {
			case INTEGER:
				parameter.setIntValue(StateValueUtils.getInt(value));
				break;
			case FLOAT:
				parameter.setFloatValue(StateValueUtils.getFloat(value));
				break;
			case BOOLEAN:
				parameter.setIntValue(StateValueUtils.getBoolean(value) ? 1 : 0);
				break;
			default:
				parameter.setStringValue(value.getID());
				break;
			}
			// a value the calculation itself gave is not calculated on again
			return calculating || calculate();
		}

		@Override
		protected boolean enforce(Collection<StateValue> values, int priority) {
			if (values.size() != 1)
				return true;
			return enforce(values.iterator().next(), priority);
		}

		/**
		 * The parameter loses its value, and the calculation runs without it.
		 */
		@Override
		public void unsetValue() {
			parameter.unset();
			if (!calculating)
				calculate();
		}

		@Override
		public List<StateValue> getValues() {
			if (parameter.hasNotBeenCalculated())
				return Collections.emptyList();
			switch (parameter.getValueType()) {
			case INTEGER:
				return Collections.singletonList(StateValueFactory.integer(Integer.toString(parameter.getIntValue())));
			case FLOAT:
				return Collections.singletonList(
						StateValueFactory.real(StateConstants.FLOAT_NUMBERFORMAT.format(parameter.getFloatValue())));
			case BOOLEAN:
				return Collections.singletonList(parameter.getIntValue() == 1 ? StateValue.TRUE : StateValue.FALSE);
			default:
				return Collections.singletonList(StateValueFactory.string(parameter.getStringValue()));
			}
		}

		/**
		 * The legal string values the calculation set, else its result, else the whole domain.
		 */
		@Override
		public List<StateValue> getLegalValues() {
			if (parameter.getLegalStringValues() != null) {
				List<StateValue> legal = new ArrayList<StateValue>();
				for (String each : parameter.getLegalStringValues())
					legal.add(StateValueFactory.string(each));
				return legal;
			}
			if (!parameter.hasNotBeenCalculated())
				return getValues();
			return new ArrayList<StateValue>(parameter.getDomain());
		}

		@Override
		public List<StateValue> getLegalValues(int priority) {
			return getLegalValues();
		}

		@Override
		public boolean isSelected() {
			return !parameter.hasNotBeenCalculated();
		}

		@Override
		public boolean isAligned(StateValue value) {
			List<StateValue> values = getValues();
			return values.size() == 1 && StateCollator.equalValue(values.get(0), value);
		}
	}
}
