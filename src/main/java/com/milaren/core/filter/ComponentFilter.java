package com.milaren.core.filter;

import com.milaren.core.api.Component;

/**
 * Decides which components belong to something, e.g. to the group of a cluster.
 */
public interface ComponentFilter {

	public boolean accept(Component component);
}
