package com.milaren.core.frame;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls a line of components: the owner's sub-link role holds the head of the line and every
 * member holds the next one in its next role.
 */
public class LineController extends ComponentFrameController<LineControllerData> {

	public LineController(ComponentState owner, LineControllerData data) {
		super(owner, data);
	}

	/** True if the line is closed again when one of its members is deleted. */
	public boolean reconnectAtDelete() {
		return data.isReconnectAtDelete();
	}

	public String getSubLinkRoleId() {
		return data.getSubLinkRoleId();
	}

	public String getPrevRoleId() {
		return data.getPrevRoleId();
	}

	public String getNextRoleId() {
		return data.getNextRoleId();
	}

	/** The members of the line from its head on, following the next roles. */
	public List<Component> getLineComponents() {
		List<Component> result = new ArrayList<>();
		Role role = owner.getStateVector().getRole(getSubLinkRoleId());
		while (role != null && !role.isNone()) {
			Component member = role.getComponentValue();
			if (result.contains(member)) {
				break;
			}
			result.add(member);
			role = member.getStateVector().getRole(getNextRoleId());
		}
		return result;
	}

	/** @return the member of the line before the given one, or null at the head */
	public Component getPreviousComponent(Component member) {
		List<Component> line = getLineComponents();
		int i = line.indexOf(member);
		return i > 0 ? line.get(i - 1) : null;
	}

	/** @return the member of the line after the given one, or null at the end */
	public Component getNextComponent(Component member) {
		List<Component> line = getLineComponents();
		int i = line.indexOf(member);
		return i >= 0 && i + 1 < line.size() ? line.get(i + 1) : null;
	}
}
