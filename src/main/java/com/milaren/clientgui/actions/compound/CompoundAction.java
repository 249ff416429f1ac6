/*
 * Builds a tree of actions from ActionData and runs its children in order. create picks the
 * concrete class from the compound Type, attaches the data, builds each child through
 * ActionFactory, and only then calls init, so a subclass init sees every child. execute threads
 * one context and result value through the children: each ready child receives the current pair,
 * runs, and hands its own context and result on to the next child. Input changes are pushed to all
 * children.
 */
package com.milaren.clientgui.actions.compound;

import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.ActionFactory;
import com.milaren.clientgui.actions.ActionType;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.reader.ActionData;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for actions that contain other actions.
 */
public class CompoundAction extends GUIAction {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.CompoundAction");

	/**
	 * Children in insertion order; execute, inputUpdated and getActions all walk them in this
	 * order.
	 */
	private final List<GUIAction> actions = new ArrayList<>();

	protected Iterable<GUIAction> getActions() {
		return actions;
	}

	@Override
	public void init() {
		// nothing to do - sub actions are created before being added
	}

	@Override
	public void execute() {
		Context context = getContext();
		String value = getResultValue();
		for (GUIAction action : actions) {
			// cascade
			action.setContext(context);
			action.setResultValue(value);

			// A child that is not ready is skipped, and the chain continues with the pair from
			// before it.
			if (action.isReady()) {
				action.execute();
				context = action.getContext();
				value = action.getResultValue();
				// Reset happens only after the child's context and result have been copied into
				// the locals that feed the next child.
				action.resetContext();
			}
		}
	}

	@Override
	public final ActionClassType getActionClass() {
		return ActionClassType.COMPOUND;
	}

	public void addAction(final GUIAction action) {
		actions.add(action);
	}

	public enum Type implements ActionType {
		/** identifies a compound-action */
		COMPOSITE,
		/** identifies a clause-action */
		CLAUSE,
		/** identifies a flow-control action */
		CONDITIONAL,
		/** identifies a loop action */
		LOOP;

		public static Type parse(final String value) {
			try {
				// Matching ignores case, so "loop" and "Loop" both give LOOP; any unknown name
				// logs an error and falls back to COMPOSITE.
				return valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				logger.error("Unknown type {}", value);
				return COMPOSITE;
			}
		}
	}

	public static GUIAction create(final ActionData data) {
		final CompoundAction action;

		// The cast requires the data's action type to be this enum; COMPOSITE and CLAUSE both fall
		// to the default branch and become a plain CompoundAction.
		final Type type = (Type) data.getActionType();
		switch (type) {
		case CONDITIONAL:
			action = new FlowControlAction();
			break;
		case LOOP:
			action = new LoopAction();
			break;
		default:
			action = new CompoundAction();
			break;
		}
		action.setData(data);

		for (final ActionData sad : data.getActions()) {
			final GUIAction subaction = ActionFactory.createAction(sad);
			// Children the factory could not build come back null and are left out.
			if (subaction != null) {
				action.addAction(subaction);
			}
		}
		action.init(); // inits itself after all subactions are added
		return action;
	}

	@Override
	protected void inputUpdated() {
		for (final GUIAction action : actions) {
			action.setInput(getInput()); // cascade
		}
	}
}
