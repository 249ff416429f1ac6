package com.milaren.core.state.custom;

import com.milaren.core.proto.StateData;
import com.milaren.core.state.InsertControl;
import com.milaren.core.state.StateVector;

/**
 * Inserts components freely (not joined to a role) into its holder.
 */
public class InsertFreeControl extends InsertControl {

	public InsertFreeControl(StateVector state, StateData data) {
		super(state, data);
	}
}
