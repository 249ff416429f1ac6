package com.milaren.core.state;

import com.milaren.core.api.Dataset;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.proto.ConstraintSetData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The common part of the rule systems: the constraint set data, the constraints joined to the variables of the
 * state vector, and the enabled flag.
 */
public abstract class CommonRuleSystem implements RuleSystem {

	private static final Logger logger = LoggerFactory.getLogger(CommonRuleSystem.class);

	/**
	 * Constant of the extra data that starts the rules disabled.
	 */
	private static final String CONSTANT_DISABLED = "disabled";

	private final ConstraintSetData data;
	private final StateVector state;
	private final List<Constraint> constraints = new ArrayList<Constraint>();
	private boolean enabled;
	private boolean finishDeferred = false;

	protected CommonRuleSystem(ConstraintSetData data, StateVector state) {
		this.data = data;
		this.state = state;
		this.enabled = !isDisabledInitially();
	}

	@Override
	public String getID() {
		return data.getID();
	}

	public ConstraintSetData getData() {
		return data;
	}

	@Override
	public StateVector getState() {
		return state;
	}

	@Override
	public String getRuleSubtype() {
		return "";
	}

	/**
	 * Creates the constraint for one constraint data of the set.
	 */
	protected abstract Constraint createConstraint(ConstraintData data) throws Exception;

	/**
	 * Creates the constraints of the set and joins each to the state variable with the id of its data.
	 */
	public void createConstraints() {
		for (ConstraintData each : data.getConstraints()) {
			try {
				Constraint constraint = createConstraint(each);
				constraints.add(constraint);
				StateVar var = state.getVar(each.getID());
				if (var == null) {
					logger.error("no state variable '{}' for the constraint {} of {}", each.getID(), constraint, getID());
					continue;
				}
				var.addConstraint(constraint);
			} catch (Exception e) {
				logger.error("cannot create the constraint '" + each.getID() + "' of " + getID(), e);
			}
		}
	}

	@Override
	public Collection<Constraint> constraints() {
		return Collections.unmodifiableList(constraints);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Enabling a disabled rule system calls {@link #reenabled()}, which brings the rules up to date.
	 */
	@Override
	public void setEnabled(boolean flag) {
		if (flag == enabled)
			return;
		enabled = flag;
		if (flag)
			reenabled();
	}

	/**
	 * Called when the rule system is enabled again.
	 */
	public void reenabled() {
	}

	/**
	 * @return true if the extra data of the rules has the constant "disabled" true
	 */
	public boolean isDisabledInitially() {
		Dataset extra = data.getExtraData();
		return extra != null && extra.existConstant(CONSTANT_DISABLED) && Boolean.parseBoolean(extra.getConstantValue(CONSTANT_DISABLED));
	}

	/**
	 * Marks that finishing waits until the holder has loaded.
	 */
	protected void deferFinish() {
		finishDeferred = true;
	}

	@Override
	public boolean finish() {
		finishDeferred = false;
		return true;
	}

	/**
	 * Takes the constraints off their variables.
	 */
	@Override
	public void cleanUp() {
		for (Constraint each : constraints) {
			StateVar var = state.getVar(each.getID());
			if (var != null)
				var.removeConstraint(each);
		}
		constraints.clear();
	}

	@Override
	public String getNativeSaveInfo() {
		return "";
	}

	@Override
	public List<List<String>> getDebugStateInfo() {
		return Collections.emptyList();
	}

	@Override
	public String getDebugStateFormatString() {
		return "";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getID() + ")";
	}
}
