/*
 * Models a discrete domain whose value set can be replaced or grown at run time. reinit rebuilds
 * the set and appends StateValue.NONE when the domain may be empty. When the domain is compliant,
 * isInDomain adds any unknown value through addValue, which routes back through reinit, and text
 * lookups go to the superclass translateValue. When it is not compliant, lookups only search the
 * current list and report misses as false or null.
 */
package com.milaren.core.state.domain;

import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateElement;
import com.milaren.core.state.StateValueSet;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DynamicDomain extends DiscreteDomain {

	private static final Logger logger = LoggerFactory.getLogger(DynamicDomain.class.getName());
	private static final boolean ADDITIVE_ENABLED = true;

	private final boolean canBeNone;
	private final boolean compliant;

	public DynamicDomain(StateElement element, StateValueSet valueSet, boolean canBeNone, boolean compliant) {
		super(element, valueSet);
		this.canBeNone = canBeNone;
		this.compliant = compliant;
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

	@Override
	public boolean isCompliant() {
		return compliant;
	}

	// replaces the value set, appending NONE when the domain may be empty
	@Override
	public void reinit(List<? extends StateValue> newList) {
		// The contains check keeps NONE from being appended twice, so reinit([A, NONE]) stays [A,
		// NONE] while reinit([A]) becomes [A, NONE].
		if (canBeNone && !newList.contains(StateValue.NONE)) {
			List<StateValue> listWithNone = new ArrayList<StateValue>(newList);
			listWithNone.add(StateValue.NONE);
			setValueSet(new StateValueSet(listWithNone, true));
		} else
			setValueSet(new StateValueSet(newList, true));
	}

	private void addValue(StateValue newValue) {
		if (ADDITIVE_ENABLED) {
			// Copies the current list so the new set is built fresh, and going through reinit also
			// re-applies the NONE rule.
			ArrayList<StateValue> list = new ArrayList<StateValue>(getList());
			list.add(newValue);
			reinit(list);
		}
	}

	@Override
	public boolean isInDomain(StateValue value) {
		if (compliant) {
			// we might have to add it to the domain
		}

		boolean flag = super.isInDomain(value);
		if (flag)
			return flag;
		if (compliant) {
			logger.trace(DebugController.TEST, "TEST CONCEPT - 'additive domain' : {}", this);
			// A compliant domain treats every missing value as legal by growing to include it.
			addValue(value);
			return true;
		} else {
			logger.trace(DebugController.TEST, "not returning reliable answer. Looking for {} in {}", value, getList());
			return false;
		}
	}

	@Override
	public StateValue findValue(String text) {
		if (compliant)
			return translateValue(text);

		if (getValueType().isProto() && text.equalsIgnoreCase("none"))
			return StateValue.NONE;

		StateValue sel = DiscreteDomain.findValue(getList(), text, getValueType());
		if (sel != null)
			return sel;
		logger.warn("value not presently in domain : {} in {}", text, getList());
		return null;
	}

	@Override
	public StateValue findValue(StateValue val) {
		// Returns the argument as given, without checking it against the list.
		return val;
	}

	@Override
	protected StateValue translateValue(String text) {

		logger.trace(DebugController.MARK, "{}", text);

		if (getValueType().isProto() && text.equalsIgnoreCase("none"))
			return StateValue.NONE;

		if (compliant) {
			return super.translateValue(text);
		}

		StateValue sel = DiscreteDomain.findValue(getList(), text, getValueType());
		if (sel != null)
			return sel;
		else {
			logger.warn("translateValue on dynamic domain - value not presently available {}", text);
			return super.translateValue(text);
		}

	}

}
