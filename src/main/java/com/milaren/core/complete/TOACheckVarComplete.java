/*
 * Checks every component of the type of actor named by the constant "toa". Each variable in the
 * list "vars" must be set to a legal value. init() reads the severity once, but "toa" and "vars"
 * are read on every isComplete() call.
 */
package com.milaren.core.complete;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;

/**
 * Complete when every component of the type of actor in the constant "toa" has a value, and a
 * legal one, in each variable of the list "vars". Each other variable gives a message.
 */
public class TOACheckVarComplete extends CheckCompleter {

	private static final String CONSTANT_TOA = "toa";
	private static final String LIST_VARS = "vars";
	private static final String CONSTANT_SEVERITY = "severity";
	private static final String TEMPLATE_NOTSET = "notset";
	private static final String DEFAULT_NOTSET = "'{1}' is not set on '{0}'";
	private static final String TEMPLATE_ILLEGAL = "illegal";
	private static final String DEFAULT_ILLEGAL = "'{1}' has an illegal value on '{0}'";

	/**
	 * Applies to the notset and illegal messages; a missing constant or list is always reported as
	 * ERROR.
	 */
	private Severity severity;

	@Override
	protected void init() {
		// Without the constant "severity", DEFAULT_SEVERITY is used.
		severity = getData().existConstant(CONSTANT_SEVERITY)
				? stringToSeverity(getData().getConstantValue(CONSTANT_SEVERITY)) : DEFAULT_SEVERITY;
	}

	@Override
	public boolean isComplete() {
		String toa = getData().getConstantValue(CONSTANT_TOA);
		// Without both, no component is checked and the result is false.
		if (toa == null || !getData().existList(LIST_VARS)) {
			addMessage("completer '" + getID() + "' needs the constant 'toa' and the list 'vars'", Severity.ERROR);
			return false;
		}
		boolean complete = true;
		// With no components of that type, the loop does nothing and the result is true.
		for (BaseComponent comp : getConfiguration().getTOAComponents(toa)) {
			for (String var : getData().getListAsStrings(LIST_VARS)) {
				// The non-public lookup also checks variables that are not public. A null control
				// means the component has no such variable, and it is reported as not set.
				StateControl control = comp.getStateVector().getControlNonPublic(var);
				// An unset variable is reported as not set and never also as illegal. So two
				// components with three variables each give at most six messages.
				if (control == null || control.isNone()) {
					complete = false;
					addMessage(severity, TEMPLATE_NOTSET, new String[] { comp.getName(), var }, DEFAULT_NOTSET);
				} else if (control.isIllegal()) {
					complete = false;
					addMessage(severity, TEMPLATE_ILLEGAL, new String[] { comp.getName(), var }, DEFAULT_ILLEGAL);
				}
			}
		}
		return complete;
	}
}
