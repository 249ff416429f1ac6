/*
 * Splits this compound action's children into one conditional and a set of clauses keyed by
 * lowercase clause value, then runs them as a branch. init must run before execute, because it
 * fills the clause map and the initially, default and finally slots. execute runs the initially
 * clause, then the conditional, and looks up the conditional's selection in the map. It then runs
 * the matching clause, or the default when nothing matches.
 */
package com.milaren.clientgui.actions.compound;

import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.actions.condition.Conditional;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Associates a conditionalaction with a set of clauses and executes the
 * clause that matches the conditional result.
 */
public class FlowControlAction extends CompoundAction {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.FlowControlAction");

	private Conditional conditional = null;
	private GUIAction initiallyactions = null;
	private GUIAction finallyactions = null;
	private GUIAction defaultclause = null;

	private final Map<String, GUIAction> clauses = new HashMap<String, GUIAction>();

	@Override
	public void init() {
		super.init(); // first the "master" init
		initClauses();
	}

	private void initClauses() {
		for (final GUIAction action : getActions()) {
			if (isConditional(action)) {
				assignConditional(action);
				// Scanning stops here, so any later children are never cached as clauses.
				if (conditional == null) { // assignConditional logs an error if unqualified
					return;
				}
			} else if (isFlowControlClause(action)) {
				assignClause(action);
				cacheClause(action);
			} else { // something went wrong ... many scenario's possible:
				// config-file wrongly configured, unexpected type, ...
				logger.error("encountered a 'non-clause' action within a FlowControlAction : {}. Assuming this is a mistake and interpreting it as a clause.", action);
				assignClause(action);
				cacheClause(action);
			}
		}
	}

	private void cacheClause(final GUIAction action) {
		// Keys are lowercased to match the lowercased selection in execute. A later clause with
		// the same value replaces an earlier one.
		clauses.put(action.getData().getClauseValue().toLowerCase(), action);
	}

	private void assignClause(final GUIAction action) {
		final String clausevalue = action.getData().getClauseValue();

		// The special clauses are also cached by cacheClause, so a selection named "initially" or
		// "finally" can pick them.
		if (clausevalue.equalsIgnoreCase("default")) {
			defaultclause = action;
		} else if (clausevalue.equalsIgnoreCase("initially")) {
			initiallyactions = action;
		} else if (clausevalue.equalsIgnoreCase("finally")) {
			finallyactions = action;
		}

	}

	private void assignConditional(final GUIAction action) {
		try {
			// A failed cast leaves the field unchanged and marks this whole action not ready.
			conditional = (Conditional) action;
		} catch (final ClassCastException cce) {
			logger.error("DEVERROR - mismatching types. Found a 'conditionalaction' not implementing the 'conditional'-interface : {}", action.getClass());
			setReady(false);
		}
	}

	private boolean isFlowControlClause(final GUIAction action) {
		// A proper clause must be both of compound class and of clause type. Anything else reaches
		// the fallback branch in initClauses.
		return isFlowControl(action) && isClause(action);
	}

	private boolean isClause(final GUIAction action) {
		return action.getActionType() == Type.CLAUSE;
	}

	private boolean isFlowControl(final GUIAction action) {
		return action.getActionClass() == ActionClassType.COMPOUND;
	}

	private boolean isConditional(final GUIAction action) {
		return action.getActionClass() == ActionClassType.CONDITIONAL;

	}

	@Override
	public void execute() {
		if (conditional == null) {
			logger.error("no 'conditional' found. Unable to execute : {}", this);
			return;
		} else if (!conditional.isReady()) {
			logger.error("the 'conditional' is not ready to execute. Aborting : {}", this);
			return;
		}

		// The initially clause runs before the conditional, and its context is not set here.
		if ((initiallyactions != null) && initiallyactions.isReady()) {
			initiallyactions.execute();
		}

		((GUIAction) conditional).setContext(getContext()); // Conditional does not expose setContext
		conditional.execute();

		String clause = conditional.getClauseSelection();
		// The conditional may leave no selection, as VarValueConditionAction can when nothing
		// matches; that is treated as an unmatched selection.
		clause = (clause == null) ? "" : clause.toLowerCase(); // lowercase

		// A selection of "Yes" becomes "yes" and finds a clause whose value is "YES".
		final GUIAction clauseaction = clauses.get(clause);
		if (clauseaction == null) {
			if (defaultclause != null) {
				defaultclause.setContext(getContext());
				if (defaultclause.isReady()) {
					defaultclause.execute();
				} else {
					logger.warn("defaultaction not ready : {}", defaultclause);
				}
			} else if (clause.equalsIgnoreCase("ignore")) {
				// dev-extra : ignore
			} else if (!clause.equalsIgnoreCase("false") && !clause.equalsIgnoreCase("true")) {
				logger.error("no clauses matches clausevalue '{}. Ignoring action '{}'", clause, this);
			}
			// Any unmatched selection returns here, even after the default ran, so the finally
			// clause is skipped.
			return;
		} else {
			clauseaction.setContext(getContext());
			if (clauseaction.isReady()) {
				clauseaction.execute();
			} else {
				logger.warn("selected clause is not ready. Aborting execution : {}", clauseaction);
			}
		}
		// The finally clause runs only after a matched selection, whether or not that clause was
		// ready.
		if ((finallyactions != null) && finallyactions.isReady()) {
			finallyactions.execute();
		}
	}
}
