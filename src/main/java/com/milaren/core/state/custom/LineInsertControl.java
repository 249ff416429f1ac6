package com.milaren.core.state.custom;

import com.milaren.core.proto.StateData;
import com.milaren.core.state.InsertControl;
import com.milaren.core.state.StateVector;

/**
 * Inserts components into the line of its holder.
 */
public class LineInsertControl extends InsertControl {

	public LineInsertControl(StateVector state, StateData data) {
		super(state, data);
	}
}
