package com.milaren.core.state.calculation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameters handed to one run of a calculation, in the order they were added.
 */
public class CalcParameterCollection implements Iterable<CalcParameter> {

	private final List<CalcParameter> parameters = new ArrayList<CalcParameter>();

	public void add(CalcParameter parameter) {
		parameters.add(parameter);
	}

	@Override
	public Iterator<CalcParameter> iterator() {
		return parameters.iterator();
	}
}
