/*
 * Answers true for any argument, null included, since accept never reads it.
 */
package com.milaren.core.filter;

import com.milaren.core.api.Component;

/**
 * Accepts every component.
 */
public class AcceptAllFilter implements ComponentFilter {

	@Override
	public boolean accept(Component component) {
		return true;
	}
}
