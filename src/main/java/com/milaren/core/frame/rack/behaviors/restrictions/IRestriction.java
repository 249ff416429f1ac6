package com.milaren.core.frame.rack.behaviors.restrictions;

import com.milaren.core.frame.rack.behaviors.RackDependant;
import com.milaren.core.proto.ComponentType;

import java.util.Collection;

/**
 * Narrows the component types that may be placed where the condition of its behavior holds.
 */
public interface IRestriction extends RackDependant {

	/** Removes from the collection the types that are not allowed. */
	public void filter(Collection<ComponentType> types);
}
