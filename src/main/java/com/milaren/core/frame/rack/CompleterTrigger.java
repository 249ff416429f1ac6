/*
 * Runs a completer against a component state once when started, and again each time any of a given
 * list of state variables changes. start() does nothing while the owner is loading, and after its
 * first successful call it does nothing again. The first run happens before the listeners are
 * registered, and each listener calls back into the same trigger path.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.api.StateControl;
import com.milaren.core.complete.Complete;
import com.milaren.core.frame.FrameComplete;
import com.milaren.core.state.StateListener;
import com.milaren.util.Selectable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects a {@link FrameComplete} to a set of dependencies for triggering. As a
 * dependency is changed, the connected completer is triggered.
 */
class CompleterTrigger {
	private static final Logger logger = LoggerFactory.getLogger(CompleterTrigger.class);

	//
	// Members
	//

	private final ComponentState owner;
	private final FrameComplete completer;
	private final List<String> dependencies;
	private final Map<StateControl, StateListener> listeners = new HashMap<>();

	//
	// Constructors and initializers
	//

	public CompleterTrigger(ComponentState owner, FrameComplete completer, List<String> dependencies) {
		this.owner = owner;
		this.completer = completer;
		this.dependencies = dependencies;
	}

	//
	// Methods
	//

	private boolean isStarted = false;

	public void start() {
		// A call made during loading returns without setting the started flag, so a later call can
		// still start the trigger.
		if (owner.isLoading()) {
			logger.warn("Prevented triggering of completer due to rack component is being loaded");
			return;
		}
		if (!isStarted) {
			isStarted = true;
			trigger();
			setupListeners();
		}
	}

	private void setupListeners() {
		for (String varid : dependencies) {
			listenOnVar(varid);
		}
	}

	private void variableChanged(String varid) {
		logger.debug("Variable has changed '{}'. Triggering completer '" + completer.toString() + "' on {}", varid,
				owner);
		trigger();
	}

	private void trigger() {
		// The completer must also be a Complete, because this cast is needed to read its ID for
		// the log.
		logger.debug("Triggering completer '" + ((Complete) completer).getID() + "' on {}", owner);
		completer.doComplete(owner);
	}

	private void listenOnVar(String varid) {
		// An unknown variable ID is logged and skipped, while the other dependencies are still
		// registered.
		if (!owner.getStateVector().isAvailable(varid)) {
			logger.error("Variable '{}' was not found on '{}'", varid, owner);
			return;
		}

		StateControl var = owner.getStateVector().getControl(varid);

		StateListener listener = new StateListener() {

			@Override
			public boolean stateValueChanged(Selectable source) {
				variableChanged(varid);
				// The listener returns true for every change it sees.
				return true;
			}

			@Override
			public String getID() {
				return "VariableCompleterTriggerListener";
			}

		};

		var.addStateListener(listener);

		listeners.put(var, listener);
	}
}
