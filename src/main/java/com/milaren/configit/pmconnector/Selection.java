/*
 * Holds one variable's chosen value or values together with a priority; this is the unit stored in
 * a SelectionStack and applied to the model.
 */
package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTValueState;

import java.util.List;

class Selection {
	private final String value;
	private final String varid;
	private final int priority;
	private VTValueState state;
	private boolean assigned = false;
	private final List<String> values;

	Selection(final String varid, final String value, final int priority) {
		this.varid = varid;
		this.value = value;
		this.values = null;
		this.priority = priority;
	}

	Selection(final String varid, final List<String> values, final int priority) {
		this.varid = varid;
		this.values = values;
		// The joined form of the list, such as "[a, b]", serves as the value for getValue, for
		// toString and for comparisons in findDifferences.
		this.value = values.toString();
		this.priority = priority;
	}

	public String getVariableName() {
		return this.varid;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * A selection is multivalue exactly when it was built with the list constructor, which leaves
	 * values non-null.
	 */
	public boolean isMultivalue() {
		return this.values != null;
	}

	public List<String> getValues() {
		return this.values;
	}

	public int getPriority() {
		return this.priority;
	}

	@Override
	public String toString() {
		return this.getVariableName() + "=" + this.value;
	}
}
