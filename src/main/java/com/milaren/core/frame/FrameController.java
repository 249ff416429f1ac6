package com.milaren.core.frame;

import com.milaren.core.ComponentState;
import com.milaren.core.proto.ConstraintSetData;
import com.milaren.core.state.Constraint;
import com.milaren.core.state.RuleSystem;
import com.milaren.core.state.RuleSystemHandle;
import com.milaren.core.state.StateVector;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base of the controllers that give a component a frame (a rack, a line, a tube, a subsystem):
 * the component keeps them by id and finishes them when it is removed. A frame controller is a
 * rule system of the rule type frame, and its own handle.
 */
public abstract class FrameController extends RuleSystemHandle implements RuleSystem {

	protected FrameController() {
		super(null, (RuleSystem) null);
	}

	@Override
	public abstract String getID();

	/** The component the frame belongs to. */
	public abstract ComponentState getOwner();

	/** The kind of frame, matching the type of its {@link FrameControllerData}. */
	public abstract FrameControllerData.FrameControllerType getFrameType();

	/** Brings the frame up to date with its component. */
	public abstract void updateFrameComponent();

	/** Releases the frame when its component is finished. */
	public abstract boolean finish();

	@Override
	public String getName() {
		return getID();
	}

	@Override
	public int getRuleType() {
		return ConstraintSetData.RULE_FRAME;
	}

	@Override
	public RuleSystem getRuleSystem() {
		return this;
	}

	@Override
	public String getRuleSubtype() {
		return String.valueOf(getFrameType());
	}

	@Override
	public StateVector getState() {
		return getOwner().getStateVector();
	}

	@Override
	public Collection<Constraint> constraints() {
		return Collections.emptyList();
	}

	/** A frame is always enabled: it cannot be turned off. */
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public void cleanUp() {
	}

	/** Raw debug text of the frame. */
	public String getNativeSaveInfo() {
		return toString();
	}

	/** Format string for {@link #getDebugStateInfo()}. */
	public String getDebugStateFormatString() {
		return "";
	}

	/** Debug rows of the frame, one list of cells a row. */
	public List<List<String>> getDebugStateInfo() {
		return Collections.emptyList();
	}
}
