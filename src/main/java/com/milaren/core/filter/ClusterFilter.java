package com.milaren.core.filter;

import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;

import java.util.Collections;
import java.util.List;

/**
 * The filter of a cluster, from the cluster type's extra data: the list "toa" names the types of
 * actor that belong to the cluster. Without that list every component belongs to it.
 */
public class ClusterFilter implements ComponentFilter {

	private static final String LIST_TOA = "toa";

	private final List<String> toas;

	public ClusterFilter(Dataset data) {
		this.toas = data != null && data.existList(LIST_TOA) ? data.getListAsStrings(LIST_TOA)
				: Collections.<String>emptyList();
	}

	@Override
	public boolean accept(Component component) {
		if (toas.isEmpty())
			return true;
		for (String toa : toas) {
			if (component.isTypeOfActor(toa))
				return true;
		}
		return false;
	}
}
