/*
 * Builds one group per cluster component in the input, filled with the cluster owner (when
 * includeClusterOwnerInGroup is set) and the members listed by its getClusterComponents.
 * createGroups picks the clusters through isCluster, and addCluster fills each group; the two
 * boolean fields decide whether the owner and any nested clusters are added.
 */
package com.milaren.exporter;

import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.exporter.dte.Group;
import com.milaren.exporter.dte.Grouper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterGrouper extends Grouper {

	private static final Logger logger = LoggerFactory.getLogger(ClusterGrouper.class);

	private static final String CONSTANT_INCLUDE_CLUSTEROWNER = "includeclusterowner";
	private static final String CONSTANT_EXCLUDE_CLUSTEROWNER = "includeclusterowner";

	private boolean includeClusterOwnerInGroup = true;
	private boolean excludeClusterOwnerFromParentGroup = false;

	@Override
	protected void init() {
	}

	@Override
	protected List<Group> createGroups(Collection<? extends BaseComponent> components) {
		// A null collection gives an empty list rather than null, so callers can iterate without a
		// check.
		if (components == null)
			return Collections.emptyList();
		List<Group> groups = new ArrayList<Group>();
		for (BaseComponent element : components) {
			// Components that are not clusters produce no group, so input without clusters yields
			// an empty list; groups follow the input's iteration order.
			if (isCluster(element)) {
				ComponentState comp = (ComponentState) element;
				// Each group is named after its owner's ID.
				Group group = new Group(comp.getID());
				groups.add(group);
				addCluster(comp, group);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Creating groups in grouper '{}'", this);
			for (int i = 0; i < groups.size(); i++) {
				logger.debug("- Group-{} has content : {}", i, groups.get(i).getComponentIds());
			}
		}
		return groups;
	}

	private boolean isCluster(BaseComponent component) {
		if (component instanceof ComponentState) {
			return ((ComponentState) component).isCluster();
		}
		return false;
	}

	private void addCluster(ComponentState comp, Group group) {
		if (includeClusterOwnerInGroup) {
			group.addComponent(comp);
		}
		// Nested clusters are skipped when their owners are excluded from the parent group
		for (Component c : comp.getClusterComponents()) {
			// Example: cluster A has members B (a cluster) and C; with exclusion set, A's group
			// gets A and C, and B gets a group only if B is itself in the input.
			if (isCluster(c) && excludeClusterOwnerFromParentGroup) {
				continue;
			}
			group.addComponent(c);
		}
	}

}
