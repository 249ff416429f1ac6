package com.milaren.clientgui.actions.condition;

import com.milaren.core.state.StateVector;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * maps a statevector value to a clause-value
 * 
 */
public class VarValueConditionAction extends ConditionAction {
	private static final Logger logger = LoggerFactory.getLogger(VarValueConditionAction.class);

	private static final String TABLE_VALUETOCLAUSE = "valueclauses";
	private static final String DEFAULT_CLAUSE = "defaultclause";

	private String varid = null;
	private String defaultclause = null; // no default clause specified
	private Map<String, String> mapValueToClause;

	@Override
	public void init() {
		varid = getData().getActionValue();
		if (!hasSupData()) {
			return;
		}
		if (getSupData().existTable(TABLE_VALUETOCLAUSE)) {
			mapValueToClause = getSupData().getTableAsMap(TABLE_VALUETOCLAUSE);
		}
		if (getSupData().existConstant(DEFAULT_CLAUSE)) {
			defaultclause = getSupData().getConstantValue(DEFAULT_CLAUSE);
		}
	}

	@Override
	public void execute() {
		String select = null;
		final String varvalue = getVarValue(varid);
		// if value is not found, getVarValue logs an error
		if (varvalue != null) {
			// value was found, but could be in mapping table
			select = varvalue; // use the varvalue directly if there is no mapping-table
			// Lookup tries the exact value, then its lowercase form, so table keys must be exact
			// or lowercase.
			if (mapValueToClause != null) {
				// try original value
				select = mapValueToClause.get(varvalue);
				// try lowercase if not found
				if (select == null) {
					select = mapValueToClause.get(varvalue.toLowerCase());
				}
				if (select == null) {
					// value is not in the mapping table, but is available in the statevector
					logger.info("Value '{}' not matched in the mapping table. Selecting default clause : '{}'", varvalue, defaultclause);
				}
			}
		}
		// The default clause covers both an unknown variable and a value missing from the table.
		if (select == null) {
			select = defaultclause;
		}

		if (select != null) {
			// a clause was selected
			setClauseSelection(select);
		} else {
			// With no selection the clause selection is left unchanged from any earlier run, which
			// may be null.
			select = varvalue;
			logger.error("Value '{}' is not in the mapping table, and no default clause is specified.", varvalue);
		}
	}

	private String getVarValue(String varid) {
		final StateVector state = getContext().getComponent().getStateVector();
		if (state.isAvailable(varid)) {
			// The clause source is the ID of the control's current value.
			return state.getControl(varid).getValue().getID();
		}
		logger.error("getVarValue - variable '{}' not found on {}", varid, getContext().getComponent());
		return null;
	}
}
