/*
 * On execute, this action reaches the CompleteController through the component's world and manager
 * and runs the completer named by completerId. If that completer is not supported, the action only
 * logs an error.
 */
package com.milaren.core.frame.rack.behaviors.actions;

import com.milaren.core.ComponentState;
import com.milaren.core.complete.CompleteController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Completer action
 */
public class CompleterAction extends AbstractAction {
	private static final Logger logger = LoggerFactory.getLogger(CompleterAction.class);

	private String completerId;

	public CompleterAction(String completerId) {
		this.completerId = completerId;
		// Every instance reports itself as a rack action.
		setRackAction(true);
	}

	@Override
	public void execute(ComponentState comp) {
		CompleteController cc = comp.getWorld().getManager().getCompleteController();
		if (cc.doCompleteSupported(completerId)) {
			cc.doComplete(completerId);
		}else {
			logger.error("{}: do complete action not supported.", completerId);
		}
	}

	@Override
	public String toString() {
		return "CompleterAction [completerId=" + completerId + "]";
	}
}
