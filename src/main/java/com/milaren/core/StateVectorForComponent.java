package com.milaren.core;

import com.milaren.core.api.Role;
import com.milaren.core.proto.StateSetData;
import com.milaren.core.state.StateVectorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The state vector of a component; it can follow a path of roles to other components.
 */
public class StateVectorForComponent extends StateVectorImpl {

	private static final Logger logger = LoggerFactory.getLogger(StateVectorForComponent.class.getName());

	/** the path segment that goes to the parent */
	private static final String PARENT = "..";

	private final StateSetData data;

	public StateVectorForComponent(ComponentState owner, StateSetData data) {
		super(owner);
		this.data = data;
	}

	public StateSetData getData() {
		return data;
	}

	/**
	 * Follows a path of roles separated by ':', starting at the owner; ".." goes to the parent.
	 * 
	 * @param required
	 *            if true a path that leads nowhere is logged as an error
	 * @return the component at the end of the path, or null
	 */
	public GenericComponent navigateRolePath(String rolepath, boolean required) {
		GenericComponent current = getHolder();
		if (rolepath == null || rolepath.isEmpty())
			return current;
		for (String segment : rolepath.split(String.valueOf(ComponentBase.DELIMETER_ROLEPATH))) {
			if (segment.isEmpty())
				continue;
			if (!(current instanceof ComponentState)) {
				return notFound(rolepath, segment, required);
			}
			ComponentState comp = (ComponentState) current;
			if (PARENT.equals(segment)) {
				current = comp.hasParent() ? (GenericComponent) comp.getParent() : null;
			} else {
				Role role = comp.getStateVector() == null ? null : comp.getStateVector().getRole(segment);
				current = role == null || role.isNone() ? null : (GenericComponent) role.getComponentValue();
			}
			if (current == null)
				return notFound(rolepath, segment, required);
		}
		return current;
	}

	private GenericComponent notFound(String rolepath, String segment, boolean required) {
		if (required)
			logger.error("role path '{}' of {} leads nowhere at '{}'", rolepath, getHolder(), segment);
		return null;
	}
}
