/*
 * Base class for rack actions that holds the state its subclasses share: an order that starts at
 * 0, a flag saying whether the action changes the rack (false until set), and the RackController
 * given through setRackController. That call must come before any subclass reads the controller.
 */
package com.milaren.core.frame.rack.behaviors.actions;

import com.milaren.core.frame.rack.RackController;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAction implements IAction {
	private static final Logger logger = LoggerFactory.getLogger(AbstractAction.class);

	private RackController rackController;
	private Integer order = 0;
	private boolean rackAction;

	@Override
	public Integer getOrder() {
		return order;
	}

	@Override
	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * Returns true if the action changes the rack.
	 */
	@Override
	public boolean isRackAction() {
		return rackAction;
	}

	/**
	 * Sets the value of {@link #isRackAction()}.
	 * The default value is false.
	 */
	@Override
	public void setRackAction(boolean rackAction) {
		this.rackAction = rackAction;
	}

	@Override
	public void setRackController(RackController ctr) {
		this.rackController = ctr;
	}

	protected RackController getRackController() {
		// A missing controller is only logged with a stack trace, and null is still returned to
		// the caller.
		if (rackController == null) {
			logger.warn(DebugController.DEV, "RackController is null for " + this);
			new Exception().printStackTrace();
		}
		return rackController;
	}

}
