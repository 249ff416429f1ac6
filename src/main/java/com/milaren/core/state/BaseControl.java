package com.milaren.core.state;

import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.constants.ControlType;
import com.milaren.core.proto.DomainData;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.Table;
import com.milaren.core.state.domain.StateDomain;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state control: it holds a value of its domain, offers legal values and tells its listeners when its value changes.
 * Subclasses decide what a new value does ({@link #processChange()}) and narrow the legal values
 * ({@link #filterLegalValues(StateValueSet)}).
 */
public abstract class BaseControl extends StateElement implements StateControl {

	private static final Logger logger = LoggerFactory.getLogger(BaseControl.class);

	private StateValue value = StateValue.NONE;
	private ValueStatus status = ValueStatus.UNSET;
	private final List<StateListener> listeners = new ArrayList<StateListener>();
	private StateDomain domain;
	private boolean active = true;

	protected BaseControl(StateVector state, StateData data) {
		super(state, data);
	}

	/**
	 * @return the value type that this kind of control always has, or null to take it from the state data
	 */
	public StateConstants.ValueType getFixedValueType() {
		return null;
	}

	@Override
	public StateConstants.ValueType getValueType() {
		StateConstants.ValueType fixed = getFixedValueType();
		if (fixed != null)
			return fixed;
		StateConstants.ValueType type = getData().getValueType();
		return type == null ? StateConstants.ValueType.NOT_SET : type;
	}

	@Override
	public ControlType getControlType() {
		return getData().getControlType();
	}

	/**
	 * The domain used when the state data gives none: any value of the value type, starting with NONE.
	 */
	public DomainData getDefaultDomainData() {
		Table.ContentType contenttype = StateDomain.valueType2contentType(getValueType());
		DomainData domdata = new DomainData("defaultdomain", "Default Domain", contenttype);
		List<StateValue> defaultlist = new ArrayList<StateValue>(1);
		defaultlist.add(StateValue.NONE);
		domdata.setValueList(defaultlist);
		domdata.setDynamic(true);
		domdata.setCompliant(true);
		return domdata;
	}

	public StateDomain getDomainObject() {
		if (domain == null) {
			DomainData domdata = getData().getDomain();
			domain = StateDomain.createDomain(domdata == null ? getDefaultDomainData() : domdata, this, false, false);
		}
		return domain;
	}

	@Override
	public List<StateValue> getDomain() {
		return getDomainObject().getList();
	}

	/**
	 * @return the domain value written as the text, or null if the domain holds none
	 */
	public StateValue getDomainValue(String text) {
		if (text == null)
			return null;
		return getDomainObject().findValue(text);
	}

	/**
	 * The legal values: a copy of the domain narrowed by {@link #filterLegalValues(StateValueSet)}.
	 */
	public StateValueSet getLegalValueObject() {
		StateValueSet legals = getDomainObject().getValueSet().copy();
		filterLegalValues(legals);
		return legals;
	}

	/**
	 * Narrows the legal values in place; a plain control keeps its whole domain.
	 */
	protected void filterLegalValues(StateValueSet legals) {
	}

	@Override
	public List<StateValue> getLegalValues() {
		return getLegalValueObject().getList();
	}

	@Override
	public StateValue getValue() {
		return value;
	}

	@Override
	public ValueStatus getValueStatus() {
		return status;
	}

	@Override
	public boolean setValue(StateValue v) {
		return setValue(v, ValueStatus.USER);
	}

	@Override
	public boolean setValue(String valueAsString) {
		StateValue v = getDomainValue(valueAsString);
		if (v == null) {
			logger.warn("'{}' is not in the domain of {}", valueAsString, this);
			return false;
		}
		return setValue(v);
	}

	/**
	 * Sets the value; when {@link #processChange()} refuses it, the old value and status come back and false is returned.
	 */
	public boolean setValue(StateValue v, ValueStatus newStatus) {
		if (v == null)
			return false;
		StateValue domainValue = getDomainObject().findValue(v);
		if (domainValue == null && v != StateValue.NONE) {
			logger.warn("'{}' is not in the domain of {}", v, this);
			return false;
		}
		StateValue newValue = domainValue == null ? v : domainValue;
		StateValue oldValue = value;
		ValueStatus oldStatus = status;
		value = newValue;
		status = newValue == StateValue.NONE ? ValueStatus.UNSET : newStatus;
		logger.trace(DebugController.MARK, "{} : {} -> {} ({})", this, oldValue, newValue, status);
		if (!processChange()) {
			value = oldValue;
			status = oldStatus;
			rollbackChange(oldValue, oldStatus);
			return false;
		}
		fireValueChanged();
		return true;
	}

	/**
	 * Sets value and status without processing, as when a rule system hands back a result; listeners are told.
	 */
	protected void assignValue(StateValue v, ValueStatus newStatus) {
		boolean changed = !v.equals(value) || newStatus != status;
		value = v;
		status = newStatus;
		if (changed)
			fireValueChanged();
	}

	/**
	 * Does what the new value means (tells rule systems...).
	 *
	 * @return false to refuse the new value
	 */
	public boolean processChange() {
		return true;
	}

	/**
	 * Undoes what a refused change did, after the old value came back.
	 */
	protected void rollbackChange(StateValue oldValue, ValueStatus oldStatus) {
	}

	@Override
	public void unsetValue() {
		if (value == StateValue.NONE && status == ValueStatus.UNSET)
			return;
		value = StateValue.NONE;
		status = ValueStatus.UNSET;
		processUnset();
		fireValueChanged();
	}

	/**
	 * Does what taking the value away means.
	 */
	protected void processUnset() {
	}

	@Override
	public boolean isNone() {
		return value == StateValue.NONE;
	}

	@Override
	public boolean isIllegal() {
		return !isNone() && !StateValueSet.isIn(value, getLegalValues());
	}

	@Override
	public boolean isInvalid() {
		return !isNone() && !getDomainObject().isInDomain(value);
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public boolean isInDomain(String valueAsString) {
		return getDomainValue(valueAsString) != null;
	}

	@Override
	public boolean isLegalValue(String valueAsString) {
		StateValue v = getDomainValue(valueAsString);
		return v != null && StateValueSet.isIn(v, getLegalValues());
	}

	public boolean isLegalValue(StateValue v) {
		return v != null && StateValueSet.isIn(v, getLegalValues());
	}

	@Override
	public void addStateListener(StateListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	@Override
	public void removeStateListener(StateListener l) {
		listeners.remove(l);
	}

	/**
	 * Tells every listener that the value changed.
	 */
	protected void fireValueChanged() {
		for (StateListener l : new ArrayList<StateListener>(listeners)) {
			if (!l.stateValueChanged(this))
				logger.warn("listener {} failed on the change of {}", l.getID(), this);
		}
	}
}
