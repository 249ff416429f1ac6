package com.milaren.exporter.cad.schematic;

import com.milaren.core.api.BaseComponent;
import com.milaren.exporter.dte.Group;
import com.milaren.reader.Tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A compound space that repeats its layout once per group produced by the configured grouper.
 */
class DynamicSpace extends CompoundSpace {

	private final String grouperId;

	/**
	 * Create a new dynamic space-object whose components are grouped by the grouper of the definition.
	 */
	DynamicSpace(AssemblyGenerator controller, DrawingSpaceDefinition data, Vec2D initialoffset, int commonrotation) {
		super(controller, data, initialoffset, commonrotation);
		grouperId = data.grouperid;
	}

	/**
	 * Runs the space for all components of the configuration.
	 */
	@Override
	boolean runSpace(BaseComponent component, Tag tag) {
		// The component argument is ignored; every component of the configuration is grouped,
		// copied into a new list first.
		Collection<BaseComponent> components = new ArrayList<BaseComponent>(controller.getExporterref()
				.getConfiguration().getAllComponents());
		return runSpace(components, tag);
	}

	/**
	 * Groups the components and runs the compound space once per group.
	 */
	@Override
	boolean runSpace(Collection<BaseComponent> components, Tag tag) {

		// Each group runs the compound behaviour separately, and the result of each run is
		// ignored, so this always reports true.
		List<Group> groups = controller.getDTE().getGroups(grouperId, components);

		for (Group group : groups) {
			super.runSpace(group.getComponents(), tag);
		}

		return true;
	}

}
