package com.milaren.core.frame;

import com.milaren.core.proto.ProtoId;

/**
 * Model data of a line: a chain of components hanging from the owner's sub-link role, each
 * member linked to the next (and previous) one through a role of its own.
 */
public class LineControllerData extends FrameControllerData {

	private String subLinkRoleId;
	private String prevRoleId;
	private String nextRoleId;
	private boolean reconnectAtDelete;

	public LineControllerData(ProtoId protoId) {
		super(FrameControllerType.LINE, protoId);
	}

	public String getSubLinkRoleId() {
		return subLinkRoleId;
	}

	public void setSubLinkRoleId(String subLinkRoleId) {
		this.subLinkRoleId = subLinkRoleId;
	}

	public String getPrevRoleId() {
		return prevRoleId;
	}

	public void setPrevRoleId(String prevRoleId) {
		this.prevRoleId = prevRoleId;
	}

	public String getNextRoleId() {
		return nextRoleId;
	}

	public void setNextRoleId(String nextRoleId) {
		this.nextRoleId = nextRoleId;
	}

	public boolean isReconnectAtDelete() {
		return reconnectAtDelete;
	}

	public void setReconnectAtDelete(boolean reconnectAtDelete) {
		this.reconnectAtDelete = reconnectAtDelete;
	}
}
