package com.milaren.core.state.custom;

import com.milaren.core.proto.StateData;
import com.milaren.core.state.InsertControl;
import com.milaren.core.state.StateVector;

/**
 * A variable-like insert control: it inserts components of the types of its domain into its holder.
 */
public class InsertControlVar extends InsertControl {

	public InsertControlVar(StateVector state, StateData data) {
		super(state, data);
	}
}
