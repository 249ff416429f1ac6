package com.milaren.core;

import com.milaren.core.proto.ComponentClassType;

/**
 * Gives the StructuralController that fits a component: link owners take their line with them,
 * members of a line keep it linked, others are deleted plainly.
 */
public class StructuralControllerProvider {

	public StructuralController get(ComponentBase component) {
		if (component.getClassType() == ComponentClassType.LINKOWNER
				&& ((ComponentState) component).isLineOwner())
			return new LinkOwnerStructuralController(component);
		if (component.hasLinkParent())
			return new LinkStructuralController(component);
		return new StructuralController(component);
	}
}
