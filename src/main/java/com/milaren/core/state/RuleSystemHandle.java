package com.milaren.core.state;

import com.milaren.core.proto.ConstraintSetData;
import com.milaren.util.Selectable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A rule system of a state vector by its data; the rule system itself may still be loading (a future).
 */
public class RuleSystemHandle implements Selectable {

	private static final Logger logger = LoggerFactory.getLogger(RuleSystemHandle.class);

	private final ConstraintSetData data;
	private Future<? extends RuleSystem> future;
	private RuleSystem rules;

	public RuleSystemHandle(ConstraintSetData data, RuleSystem rules) {
		this.data = data;
		this.rules = rules;
	}

	public RuleSystemHandle(ConstraintSetData data, Future<? extends RuleSystem> future) {
		this.data = data;
		this.future = future;
	}

	@Override
	public String getID() {
		return data.getID();
	}

	public String getName() {
		String name = data.getName();
		return name == null ? getID() : name;
	}

	public int getRuleType() {
		return data.getRuleType();
	}

	/**
	 * Waits for a rule system that is still loading.
	 *
	 * @return the rule system, or null if it could not be made
	 */
	public synchronized RuleSystem getRuleSystem() {
		if (rules == null && future != null) {
			try {
				rules = future.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			} catch (ExecutionException e) {
				logger.error("the rule system '" + getID() + "' could not be made", e.getCause());
			}
			future = null;
		}
		return rules;
	}

	@Override
	public String toString() {
		return getName();
	}
}
