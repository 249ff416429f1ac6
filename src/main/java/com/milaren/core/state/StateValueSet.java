package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.state.value.StateValueUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A set of state values: either discrete values, or (not discrete) intervals of numbers.
 * The list returned by {@link #getList()} is the set itself; changes to it change the set.
 */
public class StateValueSet {

	private final List<StateValue> list;
	private final boolean discrete;

	public StateValueSet(Collection<? extends StateValue> values, boolean discrete) {
		this.list = new ArrayList<StateValue>(values);
		this.discrete = discrete;
	}

	public List<StateValue> getList() {
		return list;
	}

	public boolean isDiscrete() {
		return discrete;
	}

	public StateValueSet copy() {
		return new StateValueSet(list, discrete);
	}

	/**
	 * Replaces the values of the set.
	 */
	public void resetList(Collection<? extends StateValue> values) {
		list.clear();
		list.addAll(values);
	}

	/**
	 * Narrows the set in place to the values also found among the given values. For a set of intervals,
	 * each interval is cut down to its overlap with the given values (numbers or intervals).
	 */
	public void intersection(Collection<StateValue> others) {
		if (discrete) {
			Iterator<StateValue> it = list.iterator();
			while (it.hasNext()) {
				if (!isIn(it.next(), others))
					it.remove();
			}
			return;
		}
		List<StateValue> result = new ArrayList<StateValue>();
		for (StateValue own : list) {
			for (StateValue other : others) {
				StateValue cut = StateValueUtils.intervalIntersection(own, other);
				if (cut != null && !result.contains(cut))
					result.add(cut);
			}
		}
		resetList(result);
	}

	/**
	 * @return true if the value equals one of the values, or lies in one of the intervals, of the collection
	 */
	public static boolean isIn(StateValue value, Collection<StateValue> values) {
		if (value == null || values == null)
			return false;
		return StateValueUtils.isIn(values, value);
	}

	@Override
	public String toString() {
		return list.toString();
	}
}
