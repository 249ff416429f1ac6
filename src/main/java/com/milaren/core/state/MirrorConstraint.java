package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ConstraintData;
import com.milaren.util.Selectable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirrors a source variable onto the variables it is added to: they take the value of the source whenever it
 * changes, and (with intersected legals) may only hold values legal on the source.
 */
public class MirrorConstraint extends Constraint implements StateListener {

	private static final Logger logger = LoggerFactory.getLogger(MirrorConstraint.class);

	private final StateVar source;
	private final List<BaseVar> targets = new ArrayList<BaseVar>();

	public MirrorConstraint(StateVar source, ConstraintData data) {
		super(data, null);
		this.source = source;
		source.addListener(this);
	}

	public StateVar getSource() {
		return source;
	}

	@Override
	public String getID() {
		return "mirror:" + source.getID();
	}

	@Override
	public String getName() {
		return getID();
	}

	@Override
	public StateConstants.ValueType getValueType() {
		return source.getValueType();
	}

	@Override
	protected void attach(BaseVar var) {
		if (!targets.contains(var))
			targets.add(var);
		mirror(var);
	}

	@Override
	protected void detach(BaseVar var) {
		targets.remove(var);
	}

	/**
	 * The source changed: each target takes its value.
	 */
	@Override
	public boolean stateValueChanged(Selectable changed) {
		boolean ok = true;
		for (BaseVar target : new ArrayList<BaseVar>(targets))
			ok &= mirror(target);
		return ok;
	}

	private boolean mirror(BaseVar target) {
		StateValue value = source.getValue();
		if (value == StateValue.NONE || StateCollator.equalValue(value, target.getValue()))
			return true;
		StateValue mirrored = target.getDomainObject().findValue(value);
		if (mirrored == null) {
			logger.warn("{} cannot take the value {} of {}", target, value, source);
			return false;
		}
		target.assignValue(mirrored, ValueStatus.CONSEQUENCE);
		return true;
	}

	/**
	 * A target may hold a value other than the source's only if it is legal on the source.
	 */
	@Override
	protected boolean enforce(StateValue value, int priority) {
		return !getData().isIntersectLegals() || StateValueSet.isIn(value, source.getLegalValues());
	}

	@Override
	protected boolean enforce(Collection<StateValue> values, int priority) {
		for (StateValue each : values) {
			if (!enforce(each, priority))
				return false;
		}
		return true;
	}

	@Override
	public void unsetValue() {
	}

	@Override
	public List<StateValue> getValues() {
		return Collections.singletonList(source.getValue());
	}

	@Override
	public List<StateValue> getLegalValues() {
		return source.getLegalValues();
	}

	@Override
	public List<StateValue> getLegalValues(int priority) {
		return getLegalValues();
	}

	/**
	 * Legal values are narrowed only when the data asks to intersect them.
	 */
	@Override
	boolean restrictsLegalValues() {
		return getData().isIntersectLegals();
	}

	@Override
	public boolean isSelected() {
		return source.getValueStatus() == ValueStatus.USER;
	}

	@Override
	public boolean isAligned(StateValue value) {
		return StateCollator.equalValue(source.getValue(), value);
	}
}
