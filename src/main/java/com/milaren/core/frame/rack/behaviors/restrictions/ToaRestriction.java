/*
 * Filters candidate types in place by type of actor, matching a type's own id as well as its toas.
 * The rack controller is ignored.
 */
package com.milaren.core.frame.rack.behaviors.restrictions;

import com.milaren.core.frame.rack.RackController;
import com.milaren.core.proto.ComponentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Allows only the component types that are of one of the given types of actor.
 */
public class ToaRestriction implements IRestriction {

	private final Collection<String> toas;

	public ToaRestriction(String... toas) {
		this(Arrays.asList(toas));
	}

	public ToaRestriction(Collection<String> toas) {
		this.toas = new ArrayList<>(toas);
	}

	@Override
	public void setRackController(RackController rackController) {
		// NA
	}

	@Override
	public void filter(Collection<ComponentType> types) {
		// An empty toa list removes every type. With toas ["a","b"], a type whose id is "b" stays,
		// and one whose toas are only "c" goes.
		types.removeIf(type -> toas.stream().noneMatch(type::isTypeOfActor));
	}

	@Override
	public String toString() {
		return "ToaRestriction [toas=" + toas + "]";
	}
}
