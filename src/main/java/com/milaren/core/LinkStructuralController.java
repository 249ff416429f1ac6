/*
 * Lets a line member close the gap it leaves when deleted. preDelete records which role pointed at
 * this member and which component follows it. postDelete then points that role at the follower, so
 * with A, B, C on a line, deleting B leaves A's next role holding C.
 */
package com.milaren.core;

import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.frame.LineController;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkStructuralController extends StructuralController {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.LinkStructuralController");

	private boolean reconnect = false;
	
	private Component nextComponent;
	private Role prevNext;
	
	public LinkStructuralController(ComponentBase owner) {
		super(owner);
	}

	/**
	 * Acts only on members whose link parent is a line owner. In every other case reconnect stays
	 * false and postDelete does nothing.
	 */
	@Override
	protected void preDelete() {
		if (!struct.hasLinkParent()) 
			return;
		
		final ComponentState linkOwner = struct.getLinkParent();
		if (!linkOwner.isLineOwner()) 
			return;
		
		preDelete_LineMember(linkOwner);
	}
	
	/**
	 * Each early return leaves reconnect false. Reconnection needs the controller to allow it, a
	 * role to rewrite, and a non-empty next role on this member.
	 */
	private void preDelete_LineMember(ComponentState linkOwner) {
		final LineController controller = linkOwner.getLineController("line");
		
		if (!controller.reconnectAtDelete()) 
			return;
		
		prevNext = getPrevNextRole(controller);
		if (prevNext == null) 
			return;
		
		final String nextRoleId = controller.getNextRoleId();
		final Role nextRole = getOwner().getStateVector().getRole(nextRoleId);
		if (nextRole == null) {
			logger.warn(DebugController.DEV, "The role in id={} was null. It that allowed?", nextRoleId);
			return;
		}
		if (nextRole.isNone()) 
			return;
		
		nextComponent = nextRole.getComponentValue();
		reconnect = true;
	}
	
	/**
	 * For a member directly under the link owner, the role to rewrite is the owner's sub-link
	 * role, which holds the line's first member. Otherwise it is the next role of the component in
	 * this member's previous role. The method returns null when that previous role is empty.
	 */
	private Role getPrevNextRole(LineController controller) {
		if (getOwner().isChildOfLinkOwner()) {
			return getSubLinkRole(controller);
		}
		
		final String prevRoleId = controller.getPrevRoleId();
		final Role prevRole = getOwner().getStateVector().getRole(prevRoleId);
		if (prevRole.isNone()) return null;
		
		final Component prevComponent = prevRole.getComponentValue();
		final String nextRoleId = controller.getNextRoleId();
		return prevComponent.getStateVector().getRole(nextRoleId);
	}
	
	private Role getSubLinkRole(LineController controller) {
		final String subLinkRoleId = controller.getSubLinkRoleId();
		final ComponentState linkOwner = struct.getLinkParent();
		return linkOwner.getStateVector().getRole(subLinkRoleId);
	}
	
	/**
	 * Runs only after preDelete has set reconnect, so prevNext and nextComponent are both set
	 * here.
	 */
	@Override
	protected void postDelete() {		
		if (!reconnect) return;
		prevNext.setComponent(nextComponent);
	}
}
