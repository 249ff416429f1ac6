package com.milaren.core.state;

import com.milaren.core.GroupHandler;
import com.milaren.core.proto.StateData;

/**
 * A variable of a group (a cluster or a typical) that concerns the components of the group.
 */
public abstract class GroupVar extends StateVar {

	private final GroupHandler grouphandler;

	protected GroupVar(StateVector state, StateData data, GroupHandler grouphandler) {
		super(state, data);
		this.grouphandler = grouphandler;
	}

	public GroupHandler getGroupHandler() {
		return grouphandler;
	}
}
