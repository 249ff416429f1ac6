package com.milaren.core.proto;

/**
 * A logic rule system: the constraints that tie state variables to the variables of a logic
 * model file, solved by the engine named by its file, automatically resolving conflicts or not.
 */
public class LogicData extends ConstraintSetData {

	private boolean autoResolution = false;

	public LogicData(ProtoId protoId) {
		super(protoId, RULE_LOGIC);
	}

	public boolean autoResolution() {
		return autoResolution;
	}

	public void setAutoResolution(boolean autoResolution) {
		this.autoResolution = autoResolution;
	}
}
