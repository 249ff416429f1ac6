/*
 * Partitions components into groups and filters them, for subclasses that supply the grouping. The
 * final init(GrouperData, ConfigAPI) stores the data and API, reads the "currentfilter" constant,
 * then calls the subclass init(), so it must run before getGroups. getGroups takes the subclass's
 * createGroups result and, when the filter is on, keeps only groups that hold the world's current
 * component.
 */
package com.milaren.exporter.dte;

import com.milaren.core.GenericComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Grouper {

	private static final Logger logger = LoggerFactory.getLogger("com.milaren.exporter.dte.Grouper");

	private static final String CONSTANT_CURRENTFILTER = "currentfilter";

	private String id;
	private GrouperData data;
	private ConfigAPI api;

	private boolean currentFilterEnabled = false;

	protected final void init(GrouperData data, ConfigAPI api) {
		this.api = api;
		this.data = data;
		this.id = data.getID();
		// Runs after data and id are set, because initFilter reads data and logs getID().
		// Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1" turns the
		// filter off.
		this.currentFilterEnabled = initFilter();
		// do the unique stuff in the overriden setup
		init();
	}

	private boolean initFilter() {
		if (!data.existConstant(CONSTANT_CURRENTFILTER)) {
			logger.info(DebugController.MODEL, "Parameter '{}' not found, using default value '{}' on: {}", new Object[] {
					CONSTANT_CURRENTFILTER, false, getID() });
			return false;
		}		
		return Boolean.parseBoolean(data.getConstantValue(CONSTANT_CURRENTFILTER));
	}

	public String getID() {
		return id;
	}
	
	/**
	 * Potentially bad practice, but will get things working. Can deprecate later
	 * @return
	 */
	protected GrouperData getData() {
			return data;
	}

	public ConfigAPI getAPI() {
		return api;
	}

	/**
	 * A missing key logs at info level and returns defaultValue unchanged, so a null default
	 * yields null.
	 */
	protected String getDataFromProto(String protoId, String defaultValue) {
		if (!data.existConstant(protoId)) {
			logger.info(DebugController.MODEL, "Parameter '{}' not found, using default value '{}' on: {}", new Object[] { protoId,
					defaultValue, getID() });
			return defaultValue;
		}		
		return data.getConstantValue(protoId);
	}

	/**
	 * Perform all the setup requirements - filters, settings, etc - that are
	 * unique to this instance, using super.getData() as needed.
	 */
	protected abstract void init();

	protected abstract List<Group> createGroups(Collection<? extends BaseComponent> components);

	protected final List<Group> getGroups(Collection<? extends BaseComponent> components) {
		List<Group> groups = createGroups(components);
		// Filtering builds a new list in the original order, so subclasses need not apply the
		// current filter themselves.
		return getFilteredGroups(groups);
	}

	private List<Group> getFilteredGroups(List<Group> groups) {
		List<Group> result = new ArrayList<Group>();
		for (Group group : groups) {
			if (inFilter(group)) {
				result.add(group);
			}
		}
		return result;
	}

	private boolean inFilter(Group group) {
		if (currentFilterEnabled) {
			if (!inCurrentFilter(group)) {
				return false;
			}
		}
		return true;
	}

	private boolean inCurrentFilter(Group group) {
		if (!currentFilterEnabled) {
			return false; // fail on any and all inquiries
		}
		// The match uses the group's List.contains, so a group with no components never passes
		// while the filter is on.
		GenericComponent current = api.getManager().getWorld().getCurrentComponent();
		if (group.contains(current)) {
			return true;
		}
		return false;
	}
}
