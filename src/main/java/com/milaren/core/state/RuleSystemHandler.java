package com.milaren.core.state;

import com.milaren.core.proto.ConstraintData;

/**
 * Makes the constraints that are not part of a rule system of the model.
 */
public final class RuleSystemHandler {

	private RuleSystemHandler() {
	}

	/**
	 * @return a constraint mirroring the source onto each variable it is added to
	 */
	public static MirrorConstraint createMirrorConstraint(StateVar source, ConstraintData data) {
		return new MirrorConstraint(source, data);
	}
}
