/*
 * Deletes the whole link mesh hanging off a line owner when the owner itself is deleted.
 */
package com.milaren.core;

import com.milaren.core.api.Role;
import com.milaren.core.frame.LineController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkOwnerStructuralController extends StructuralController {

	private List<ComponentBase> linkMesh = Collections.emptyList();
	
	public LinkOwnerStructuralController(ComponentBase context) {
		super(context);
	}
	
	/**
	 * The line head is read from the sub-link role of the "line" controller. The members are
	 * gathered before deletion so that postDelete still has them.
	 */
	@Override
	protected void preDelete() {
		final LineController controller = getOwner().getLineController("line");
		final String roleId = controller.getSubLinkRoleId();
		final Role role = getOwner().getStateVector().getRole(roleId);
		// With no head, linkMesh stays as it was, initially the empty list, so postDelete deletes
		// nothing.
		if (role.isNone()) return;
		
		final ComponentState lineHead = (ComponentState) role.getComponentValue();
		
		linkMesh = new ArrayList<ComponentBase>();
		lineHead.getStruct().buildLinkMesh(linkMesh);
	}

	@Override
	protected void postDelete() {
		for (ComponentBase c : linkMesh) {	
			c.delete();
		}
	}

	
}
